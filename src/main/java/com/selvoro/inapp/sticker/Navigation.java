/*
 * Adds a bottom-aligned navigation bar on top of the activity's content, shows or hides it, and
 * passes Share and Save clicks to one listener.
 */
package com.selvoro.inapp.sticker;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.selvoro.talking.talkingprincessfarmvillage.R;

public class Navigation implements View.OnClickListener{

	private Activity activity;
	private OnNavigationListener onNavigationListener;
	
	Navigation(Activity activity) {
		this.activity = activity;
		// addContentView stacks the bar over the existing content, full width, wrap-content
		// height, at the bottom.
		activity.addContentView(LayoutInflater.from(activity).inflate(R.layout.sticker_navigation, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}
	
	void setVisibility(boolean isVisible){
		if(isVisible){
			// Click handlers are attached only when the bar is shown, so Share and Save do nothing
			// before the first setVisibility(true).
			activity.findViewById(R.id.LinearLayoutStickerNavigation).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.ImageViewStickerNavigationShare).setOnClickListener(this);
			activity.findViewById(R.id.ImageViewStickerNavigationSave).setOnClickListener(this);
		}else{
			// INVISIBLE hides the bar but keeps its layout space.
			activity.findViewById(R.id.LinearLayoutStickerNavigation).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks are dropped.
		if(onNavigationListener  != null){
			onNavigationListener.onNavigationClick(v);
		}
	}
	
	void setOnNavigationListener(OnNavigationListener onNavigationListener) {
		this.onNavigationListener = onNavigationListener;
	}
	
	/**
	 * Receives the clicked view; the listener tells Share from Save by the view's id.
	 */
	interface OnNavigationListener{
		void onNavigationClick(View view);
	}
}
