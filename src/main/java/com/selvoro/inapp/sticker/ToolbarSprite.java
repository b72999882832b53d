/*
 * Places a button bar at the top of the activity and applies each button to the sprite last handed
 * over by setSprite. Open and Text work without a sprite: Open starts the repository screen for a
 * result the activity receives under StickerActivity.RESPOSITORY, and Text goes to the listener.
 * The other buttons act only while that sprite has a parent. They change its rotation, scale,
 * flips, z order or alpha within fixed limits, or ask before removing it. stop() closes a delete
 * dialog that is still open.
 */
package com.selvoro.inapp.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;

/**
 * The bar of the sticker editor: open a sticker, add a text, and turn, zoom, flip, reorder, fade or
 * delete the sticker chosen last.
 */
public class ToolbarSprite implements View.OnClickListener {

	/**
	 * Scale bounds, also readable by the rest of the package.
	 */
	static final float SCALE_MIN = 0.25f;
	static final float SCALE_MAX = 8.0f;
	private static final float SCALE_STEP = 1.25f;
	private static final float ROTATION_STEP = 15f;
	private static final float ALPHA_MIN = 0.1f;
	/**
	 * Alpha never drops below ALPHA_MIN, so this bar cannot make a sticker fully invisible.
	 */
	private static final float ALPHA_STEP = 0.1f;

	private final Activity activity;
	private final View view;
	private OnToolbarSpriteListener onToolbarSpriteListener;
	private Sprite sprite;
	private AlertDialog alertDialog;
	/**
	 * Counters shared by all sprites. Each front press gets one more than the last and each back
	 * press one less, so the sprite moved most recently lies on top or at the bottom.
	 */
	private int zIndexFront;
	private int zIndexBack;

	ToolbarSprite(Activity activity) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.sticker_toolbar_sprite, null);
		activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		// Every child of the Open button's parent gets this listener, so any button added to that
		// row reaches onClick.
		ViewGroup buttons = (ViewGroup) view.findViewById(R.id.ImageViewStickerToolbarSpriteOpen).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).setOnClickListener(this);
		}
	}

	void setVisible() {
		view.findViewById(R.id.LinearLayoutStickerToolbarSprite).setVisibility(View.VISIBLE);
	}

	void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}

	void stop() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ImageViewStickerToolbarSpriteOpen:
			activity.startActivityForResult(new Intent(activity, RespositoryActivity.class), StickerActivity.RESPOSITORY);
			return;
		case R.id.ImageViewStickerToolbarSpriteText:
			if (onToolbarSpriteListener != null) {
				onToolbarSpriteListener.onToolbarSpriteClick(view);
			}
			return;
		}
		// When no sprite is chosen, or the chosen one was removed from the scene, the remaining
		// buttons do nothing.
		if (sprite == null || sprite.getParent() == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.ImageViewStickerToolbarSpriteRotateLeft:
			sprite.setRotation(sprite.getRotation() - ROTATION_STEP);
			break;
		case R.id.ImageViewStickerToolbarSpriteRotateRight:
			sprite.setRotation(sprite.getRotation() + ROTATION_STEP);
			break;
		case R.id.ImageViewStickerToolbarSpriteZoomIn:
			// The X scale stands for both axes, as setScale sets both. From 1 the steps are 1.25,
			// 1.5625 and so on, held at 8.
			sprite.setScale(Math.min(sprite.getScaleX() * SCALE_STEP, SCALE_MAX));
			break;
		case R.id.ImageViewStickerToolbarSpriteZoomOut:
			// Dividing 0.3 gives 0.24, which is raised to 0.25.
			sprite.setScale(Math.max(sprite.getScaleX() / SCALE_STEP, SCALE_MIN));
			break;
		case R.id.ImageViewStickerToolbarSpriteFlipHorizontal:
			sprite.setFlippedHorizontal(!sprite.isFlippedHorizontal());
			break;
		case R.id.ImageViewStickerToolbarSpriteFlipVertical:
			sprite.setFlippedVertical(!sprite.isFlippedVertical());
			break;
		case R.id.ImageViewStickerToolbarSpriteReorderFront:
			reorder(++zIndexFront);
			break;
		case R.id.ImageViewStickerToolbarSpriteReorderBack:
			reorder(--zIndexBack);
			break;
		case R.id.ImageViewStickerToolbarSpriteAlphaIncrease:
			// Alpha moves in tenths between ALPHA_MIN and 1.
			sprite.setAlpha(Math.min(sprite.getAlpha() + ALPHA_STEP, 1f));
			break;
		case R.id.ImageViewStickerToolbarSpriteAlphaDecrease:
			sprite.setAlpha(Math.max(sprite.getAlpha() - ALPHA_STEP, ALPHA_MIN));
			break;
		case R.id.ImageViewStickerToolbarSpriteDelete:
			// Captures the sprite now, so a yes removes this one even if another is chosen while
			// the dialog is open.
			final Sprite deleted = sprite;
			alertDialog = new AlertDialog.Builder(activity)
					.setMessage(R.string.sticker_dialog_delete_text)
					.setPositiveButton(R.string.all_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Entity scene = deleted.getParent();
							if (scene != null) {
								((Scene) scene).unregisterTouchArea(deleted);
								deleted.detachSelf();
							}
							// Clears the current sprite only if it is still the deleted one.
							if (sprite == deleted) {
								sprite = null;
							}
						}
					})
					.setNegativeButton(R.string.all_no, null)
					.show();
			break;
		}
	}

	/** Between the background (Background.Z_INDEX) and the capture (Screenshot.Z_INDEX). */
	private void reorder(int zIndex) {
		// A counter value inside the bounds is used as it is, and one outside is moved to the
		// nearest bound.
		sprite.setZIndex(Math.max(Background.Z_INDEX + 1, Math.min(zIndex, Screenshot.Z_INDEX - 1)));
		// The parent draws in the new order only after its children are sorted again.
		sprite.getParent().sortChildren();
	}

	void setOnToolbarSpriteListener(OnToolbarSpriteListener onToolbarSpriteListener) {
		this.onToolbarSpriteListener = onToolbarSpriteListener;
	}

	interface OnToolbarSpriteListener {
		void onToolbarSpriteClick(View view);
	}
}
