/*
 * Places a bar along the bottom of the activity, over its content, and forwards each click on its
 * rotate and continue buttons to one listener. The listener tells the buttons apart by the clicked
 * view's ID. While no listener is set, clicks are ignored.
 */
package com.selvoro.inapp.sticker;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.selvoro.talking.talkingprincessfarmvillage.R;

/**
 * The bar shown while the background is chosen: rotate it, or continue to the stickers.
 */
public class ToolbarBackground implements View.OnClickListener {

	private final View view;
	private OnToolbarBackgroundListener onToolbarBackgroundListener;

	ToolbarBackground(Activity activity) {
		view = LayoutInflater.from(activity).inflate(R.layout.sticker_toolbar_background, null);
		activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		view.findViewById(R.id.ButtonStickerToolbarBackgroundRotate).setOnClickListener(this);
		view.findViewById(R.id.ButtonStickerToolbarBackgroundContinue).setOnClickListener(this);
	}

	void setVisibility(boolean isVisible) {
		// Hides or shows the inner layout, not the inflated root. GONE also frees the layout's
		// space.
		view.findViewById(R.id.LinearLayoutStickerToolbarBackground).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (onToolbarBackgroundListener != null) {
			// Passes the clicked view on so the listener can switch on its ID.
			onToolbarBackgroundListener.onToolbarBackgroundClick(view);
		}
	}

	void setOnToolbarBackgroundListener(OnToolbarBackgroundListener onToolbarBackgroundListener) {
		this.onToolbarBackgroundListener = onToolbarBackgroundListener;
	}

	interface OnToolbarBackgroundListener {
		void onToolbarBackgroundClick(View view);
	}
}
