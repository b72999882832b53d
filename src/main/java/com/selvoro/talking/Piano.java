/*
 * Shows a slide-in piano panel toggled by an icon and turns key touches into animation ids for a
 * listener. The constructor attaches one touch handler to twenty key views and the click handler
 * to the icon. onClick flips isShowing, and setStatus then animates the panel in or out. onTouch
 * reports each key press to the OnPianoListener set through setOnPianoListener, which MainActivity
 * uses to play the id.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.talking.talkingprincessfarmvillage.R;

public class Piano implements View.OnClickListener, View.OnTouchListener {

	private ImageView imageView;
	private LinearLayout linearLayout;
	/**
	 * Starts false, and the constructor does not call setStatus, so the panel's initial visibility
	 * comes from the layout until the first icon click.
	 */
	private boolean isShowing = false;
	private Activity activity;
	private OnPianoListener onPianoListener;

	public Piano(Activity _activity, LinearLayout _linearLayout, ImageView _imageView) {

		activity = _activity;
		linearLayout = _linearLayout;
		imageView = _imageView;

		// The eight ViewMainPiano1 views report ids 12 to 19, one each. The twelve ViewMainPiano2
		// views are paired so each pair reports one id from 20 to 25; for example both
		// ViewMainPiano2_3 and ViewMainPiano2_4 send 20.
		_activity.findViewById(R.id.ViewMainPiano1_1).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano1_2).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano1_3).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano1_4).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano1_5).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano1_6).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano1_7).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano1_8).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_3).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_4).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_6).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_7).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_12).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_13).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_15).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_16).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_18).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_19).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_23).setOnTouchListener(this);
		_activity.findViewById(R.id.ViewMainPiano2_24).setOnTouchListener(this);

		_imageView.setOnClickListener(this);
	}

	public void setStatus() {
		// When showing, the icon changes to icon_piano_off and the panel becomes visible before
		// the slide-in starts. When hidden, the icon changes to icon_piano_on, the slide-out
		// starts and the panel is set to GONE.
		if(isShowing) {
			imageView.setImageResource(R.drawable.icon_piano_off);
			linearLayout.setVisibility(View.VISIBLE);
			Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
			linearLayout.startAnimation(slideIn);
		} else {
			imageView.setImageResource(R.drawable.icon_piano_on);
			Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
			linearLayout.startAnimation(slideOut);
			linearLayout.setVisibility(View.GONE);
		}
	}

	public boolean isShowing() {
		return isShowing;
	}

	@Override
	public void onClick(View view) {
		isShowing = !isShowing;
		setStatus();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Only ACTION_DOWN with a listener set produces a callback, and a view id outside the
		// switch is ignored. Returning true consumes every event, so a key reacts once per press.
		if(onPianoListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			switch(view.getId()) {
			case R.id.ViewMainPiano1_1:
				onPianoListener.onClick(12);
				break;
			case R.id.ViewMainPiano1_2:
				onPianoListener.onClick(13);
				break;
			case R.id.ViewMainPiano1_3:
				onPianoListener.onClick(14);
				break;
			case R.id.ViewMainPiano1_4:
				onPianoListener.onClick(15);
				break;
			case R.id.ViewMainPiano1_5:
				onPianoListener.onClick(16);
				break;
			case R.id.ViewMainPiano1_6:
				onPianoListener.onClick(17);
				break;
			case R.id.ViewMainPiano1_7:
				onPianoListener.onClick(18);
				break;
			case R.id.ViewMainPiano1_8:
				onPianoListener.onClick(19);
				break;
			case R.id.ViewMainPiano2_3:
				onPianoListener.onClick(20);
				break;
			case R.id.ViewMainPiano2_4:
				onPianoListener.onClick(20);
				break;
			case R.id.ViewMainPiano2_6:
				onPianoListener.onClick(21);
				break;
			case R.id.ViewMainPiano2_7:
				onPianoListener.onClick(21);
				break;
			case R.id.ViewMainPiano2_12:
				onPianoListener.onClick(22);
				break;
			case R.id.ViewMainPiano2_13:
				onPianoListener.onClick(22);
				break;
			case R.id.ViewMainPiano2_15:
				onPianoListener.onClick(23);
				break;
			case R.id.ViewMainPiano2_16:
				onPianoListener.onClick(23);
				break;
			case R.id.ViewMainPiano2_18:
				onPianoListener.onClick(24);
				break;
			case R.id.ViewMainPiano2_19:
				onPianoListener.onClick(24);
				break;
			case R.id.ViewMainPiano2_23:
				onPianoListener.onClick(25);
				break;
			case R.id.ViewMainPiano2_24:
				onPianoListener.onClick(25);
				break;
			}
		}

		return true;
	}

	/**
	 * Receives the animation id mapped to the pressed key.
	 */
	public interface OnPianoListener {
		void onClick(int animationID);
	}

	public void setOnPianoListener(OnPianoListener _onPianoListener) {
		onPianoListener = _onPianoListener;
	}
}
