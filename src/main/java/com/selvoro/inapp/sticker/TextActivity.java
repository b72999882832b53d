/*
 * Collects a sticker text with its size, one of the COLORS and a font from the assets, and returns
 * them as extras of a RESULT_OK intent. Colour swatches and font labels are views tagged with
 * their value, so onClick reads the choice back from the tag. The seek bar holds the size minus
 * SIZE_MIN. Create finishes only when the trimmed text is not empty and a font was found.
 */
package com.selvoro.inapp.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.io.File;
import java.io.IOException;

/**
 * Asks for the text of a text sticker, its size, colour and font, and returns them.
 */
public class TextActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Asset folder whose files are offered as the fonts.
	 */
	static final String PATH_FONTTYPE = RespositoryActivity.PATH_FOLDER + File.separator + "fonttype";
	private static final int SIZE_MIN = 10;
	/**
	 * Default text size, so the seek bar starts at 50 - 10 = 40.
	 */
	private static final int SIZE_DEFAULT = 50;
	private static final String[] COLORS = { "#000000", "#FFFFFF", "#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3", "#00BCD4",
		"#4CAF50", "#8BC34A", "#FFEB3B", "#FF9800", "#795548", "#9E9E9E", "#607D8B" };

	private EditText editText;
	private TextView textViewSize;
	private SeekBar seekBar;
	/**
	 * Colour as hex text, in the same form the result sends it.
	 */
	private String color = COLORS[0];
	private String fonttype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_text);
		editText = (EditText) findViewById(R.id.EditTextStickerText);
		textViewSize = (TextView) findViewById(R.id.TextViewStickerTextSize);
		seekBar = (SeekBar) findViewById(R.id.SeekBarStickerTextSize);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(SIZE_DEFAULT - SIZE_MIN);
		// Fills the size label from the starting progress.
		onProgressChanged(seekBar, seekBar.getProgress(), false);

		for (int i = 0; i < COLORS.length; i++) {
			// Views are found by name, from ImageViewStickerColor1 upward, so the layout needs one
			// such view for each entry of COLORS, in the same order.
			ImageView imageView = (ImageView) findViewById(getResources().getIdentifier("ImageViewStickerColor" + (i + 1), "id", getPackageName()));
			imageView.setBackgroundColor(Color.parseColor(COLORS[i]));
			imageView.setTag(COLORS[i]);
			imageView.setOnClickListener(this);
		}
		// Marks the first colour as chosen, to match the field's starting value.
		select(R.id.ImageViewStickerColor1, COLORS[0]);

		LinearLayout linearLayoutFonttype = (LinearLayout) findViewById(R.id.LinearLayoutStickerTextFonttype);
		// If the folder cannot be listed, no font is offered and fonttype stays null, which blocks
		// Create.
		try {
			for (String font : getAssets().list(PATH_FONTTYPE)) {
				TextView textView = new TextView(this);
				// The label drops everything from the last dot, so "Serif.ttf" shows as "Serif".
				textView.setText(font.substring(0, font.lastIndexOf('.')));
				textView.setTextSize(24);
				textView.setPadding(16, 8, 16, 8);
				textView.setTypeface(Typeface.createFromAsset(getAssets(), PATH_FONTTYPE + File.separator + font));
				textView.setTag(PATH_FONTTYPE + File.separator + font);
				textView.setOnClickListener(this);
				linearLayoutFonttype.addView(textView);
				// The first listed font becomes the default choice and is marked.
				if (fonttype == null) {
					fonttype = textView.getTag().toString();
					textView.setBackgroundResource(R.drawable.sticker_text_selected);
				}
			}
		} catch (IOException e) {
		}

		findViewById(R.id.ButtonStickerTextCreate).setOnClickListener(this);
	}

	/**
	 * Records the colour and redraws every swatch: the chosen one gets the selected image over its
	 * colour background, and the rest get the clear one.
	 */
	private void select(int colorViewID, String color) {
		this.color = color;
		for (int i = 1; i <= COLORS.length; i++) {
			int id = getResources().getIdentifier("ImageViewStickerColor" + i, "id", getPackageName());
			((ImageView) findViewById(id)).setImageResource(id == colorViewID ? R.drawable.sticker_text_selected : R.drawable.sticker_text_clear);
		}
	}

	@Override
	public void onClick(View view) {
		// The Create button is tested first because it is neither a swatch nor a font label, and
		// the final branch would otherwise treat it as a font.
		if (view.getId() == R.id.ButtonStickerTextCreate) {
			String text = editText.getText().toString().trim();
			if (text.length() > 0 && fonttype != null) {
				Intent intent = new Intent();
				intent.putExtra(StickerActivity.EXTRA_TEXT_TEXT, text);
				// Progress 40 is sent as size 50.
				intent.putExtra(StickerActivity.EXTRA_TEXT_SIZE, SIZE_MIN + seekBar.getProgress());
				intent.putExtra(StickerActivity.EXTRA_TEXT_COLOR, color);
				intent.putExtra(StickerActivity.EXTRA_TEXT_FONTTYPE, fonttype);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (view instanceof ImageView) {
			// Swatches are the only ImageViews that call this listener.
			select(view.getId(), view.getTag().toString());
		} else {
			// Any other view is a font label. Its tag holds the asset path, and it alone in its
			// row is marked selected.
			fonttype = view.getTag().toString();
			LinearLayout linearLayoutFonttype = (LinearLayout) view.getParent();
			for (int i = 0; i < linearLayoutFonttype.getChildCount(); i++) {
				View item = linearLayoutFonttype.getChildAt(i);
				item.setBackgroundResource(item == view ? R.drawable.sticker_text_selected : R.drawable.sticker_text_clear);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Shows the size the result will carry, which is progress plus SIZE_MIN.
		textViewSize.setText(String.valueOf(SIZE_MIN + progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
