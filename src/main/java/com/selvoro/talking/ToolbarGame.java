/*
 * Fills the activity's toolbar row with one image button per entry of ITEMS and launches VideoAd
 * for the tapped one. The constructor looks up the toolbar layout right away, so it must run after
 * the activity has set a content view that contains it. Each click reads back the pool index that
 * was stored as the view's tag.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.selvoro.marketing.VideoAd;
import com.selvoro.talking.talkingprincessfarmvillage.R;

public class ToolbarGame implements OnClickListener {
	/**
	 * Indices into Hub.IMAGE_POOL, Hub.INTENT_POOL and Hub.INTENT_EXTRA_POOL, in display order.
	 */
	private static final int[] ITEMS = { 0, 13, 1, 2, 3, 4, 11, 10, 5 };
	
	private Activity activity;
	private LinearLayout linearLayout;

	public ToolbarGame(Activity activity) {
		this.activity = activity;
		linearLayout = (LinearLayout) activity.findViewById(R.id.LinearLayoutToolbarGame);
		setLayout();
	}

	private void setLayout() {
		for (int i=0 ; i<ITEMS.length ; i++) {
			final float scale = activity.getResources().getDisplayMetrics().density;
			// 1 dp in pixels with rounding; at density 2 this gives 2*1+0.5 = 2.5, which truncates
			// to 2.
			final int padding = (int) (1 * scale + 0.5f);

			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1f));
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setOnClickListener(this);
			imageView.setTag(ITEMS[i]);

			imageView.setImageResource(Hub.IMAGE_POOL[ITEMS[i]]);
			linearLayout.addView(imageView);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the Integer set in setLayout, so its string form parses back to the same pool
		// index.
		final int item = Integer.valueOf(v.getTag().toString());
		Intent intent = new Intent();
		intent.setClass(v.getContext(), VideoAd.class);
		intent.putExtra(VideoAd.EXTRA_ACTIVITY_TARGET, Hub.INTENT_POOL[item]);
		if (Hub.INTENT_EXTRA_POOL[item].length == 2) intent.putExtra(Hub.INTENT_EXTRA_POOL[item][0], Hub.INTENT_EXTRA_POOL[item][1]);
		activity.startActivity(intent);
	}
}
