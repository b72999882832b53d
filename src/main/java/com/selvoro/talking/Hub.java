/*
 * Builds a grid of add-on icons, three per row, from three arrays indexed alike: the icon, the
 * target class name and an optional extra. A tap starts VideoAd and hands it the target class name
 * and the extra, instead of opening the add-on directly. The arrays must stay the same length and
 * in the same order.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.VideoAd;
import com.selvoro.talking.talkingprincessfarmvillage.R;

/**
 * The add-on hub: one icon for each add-on; an icon opens its add-on through the video ad chain.
 */
public class Hub extends Activity implements View.OnClickListener {

	private static final int ITEMS_PER_LINE = 3;

	/**
	 * One icon per slot. Its index is the key into INTENT_POOL and INTENT_EXTRA_POOL.
	 */
	public static final int[] IMAGE_POOL = {
		R.drawable.add_on_game_sticker,
		R.drawable.add_on_textviewer_jokes,
		R.drawable.add_on_textviewer_knowledge,
		R.drawable.add_on_textviewer_quotes,
		R.drawable.add_on_slideshowviewer_comic1,
		R.drawable.add_on_game_1to60,
		R.drawable.add_on_game_ape,
		R.drawable.add_on_game_funnysounds,
		R.drawable.add_on_game_house,
		R.drawable.add_on_game_reaction,
		R.drawable.add_on_slideshowviewer_space1,
		R.drawable.add_on_slideshowviewer_shop1,
		R.drawable.add_on_kidspaint,
		R.drawable.add_on_imagefaker
	};

	/** Class names of the add-ons; the game add-ons have no code in this source. */
	public static final String[] INTENT_POOL = {
		"com.selvoro.inapp.sticker.StickerActivity",
		"com.selvoro.inapp.textviewer.TextViewerMenuActivity",
		"com.selvoro.inapp.textviewer.TextViewerMenuActivity",
		"com.selvoro.inapp.textviewer.TextViewerMenuActivity",
		"com.selvoro.inapp.slideshowviewer.SlideShowViewerActivity",
		null,
		null,
		null,
		null,
		null,
		"com.selvoro.inapp.slideshowviewer.SlideShowViewerActivity",
		"com.selvoro.inapp.slideshowviewer.SlideShowViewerActivity",
		null,
		"com.selvoro.inapp.imagefaker.PickImageActivity"
	};

	/**
	 * Each entry is either empty or a key/value pair, and only pairs of two are put on the intent.
	 * For example, slot 1 adds ExtraCategory = jokes.
	 */
	public static final String[][] INTENT_EXTRA_POOL = {
		{},
		{ "ExtraCategory", "jokes" },
		{ "ExtraCategory", "knowledge" },
		{ "ExtraCategory", "quotes" },
		{ "ExtraCategory", "comic1" },
		{},
		{},
		{},
		{},
		{},
		{ "ExtraCategory", "space1" },
		{ "ExtraCategory", "shop1" },
		{},
		{}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hub);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutHub);
		LinearLayout line = null;
		for (int i = 0; i < IMAGE_POOL.length; i++) {
			// A new row starts at every third icon, and rows share the height equally through
			// weight 1.
			if (i % ITEMS_PER_LINE == 0) {
				line = new LinearLayout(this);
				linearLayout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			}
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(IMAGE_POOL[i]);
			imageView.setTag(i);
			imageView.setOnClickListener(this);
			// Width 0 with weight 1 gives each cell a third of its row.
			line.addView(imageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		// Pads the last row with empty views so its icons keep the same width. The 14 icons leave
		// two in the last row, plus one spacer.
		while (line.getChildCount() < ITEMS_PER_LINE) {
			line.addView(new View(this), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}

		findViewById(R.id.ButtonHubClose).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ButtonHubClose) {
			finish();
			return;
		}
		// The tag set in onCreate is the icon's index.
		int item = (Integer) view.getTag();
		Intent intent = new Intent(this, VideoAd.class);
		intent.putExtra(VideoAd.EXTRA_ACTIVITY_TARGET, INTENT_POOL[item]);
		if (INTENT_EXTRA_POOL[item].length == 2) intent.putExtra(INTENT_EXTRA_POOL[item][0], INTENT_EXTRA_POOL[item][1]);
		startActivity(intent);
	}
}
