package com.selvoro.marketing;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.settings.MyApplication;
import com.selvoro.talking.talkingprincessfarmvillage.R;

/**
 * The video spot on the main screen: with ads on it shows the video list icon, which opens VideoList.
 */
public class VideoSpot implements View.OnClickListener {

	private ImageView imageView;

	public VideoSpot(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * With ads off the view keeps its own image and gets no click listener, so a tap does nothing.
	 */
	public void start() {
		if (MyApplication.Ads) {
			imageView.setImageResource(R.drawable.videolist);
			imageView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		view.getContext().startActivity(new Intent(view.getContext(), VideoList.class));
	}
}
