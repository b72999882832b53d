/*
 * Drives the sticker editor in Robolectric with native graphics. A generated PNG reaches the
 * editor through a pick result, a send intent or a location extra, and the tests then inspect the
 * sprites in the AndEngine scene. picture() writes the file, pickedBackground() answers the
 * editor's pick request with it, addSticker() runs the repository activity and hands its result
 * back, and lastSprite() finds the newest sticker. The tests read Background's class-level width,
 * height, orientation and scale after each step. ShadowAssetList makes asset folders list their
 * top-level entries, the form the repository activity reads.
 */
package com.selvoro.inapp.sticker;

import static com.selvoro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowAssetList.class)
public class StickerTest {

	@Before
	public void setUp() {
		device();
		ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// 128 is the memory class behind the 1600 x 1200 background cap asserted in
		// backgroundIsCappedAndTurnsOnRotate; smallHeapHasASmallerCap lowers it to 32 and expects
		// half that size.
		shadowOf(activityManager).setMemoryClass(128);
	}

	@After
	public void tearDown() {
		reset();
	}

	/**
	 * Writes a single-colour ARGB PNG of the given size into the cache folder and returns its file
	 * Uri. The size is part of the file name, so two sizes never share a file, while asking for
	 * the same size again overwrites the earlier file.
	 */
	static Uri picture(int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture_" + width + "x" + height + ".png");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366AA);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** The editor as the hub opens it (no extra): no game until the picked background is back. */
	static ActivityController<StickerActivity> pickedBackground(Uri picture) {
		// setup() runs the whole start-up, and that start-up must already have sent the image pick
		// request read below. Until the result arrives the engine has no scene, which the null
		// check confirms. After the result and idle(), the background must sit at child index 0.
		ActivityController<StickerActivity> controller = Robolectric.buildActivity(StickerActivity.class).setup();
		ShadowActivity shadow = shadowOf(controller.get());
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		assertNull(scene(controller.get()));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		idle();
		assertEquals(Background.Z_INDEX, scene(controller.get()).getChildByIndex(0).getZIndex());
		return controller;
	}

	static Scene scene(StickerActivity activity) {
		return activity.getEngine().getScene();
	}

	/**
	 * Scans from the last child down, so the most recently attached sprite wins. Children that are
	 * not Sprites are passed over, and so is the background, which is matched by its z-index.
	 * Returns null when only the background is present.
	 */
	static Sprite lastSprite(StickerActivity activity) {
		Scene scene = scene(activity);
		for (int i = scene.getChildCount() - 1; i >= 0; i--) {
			if (scene.getChildByIndex(i) instanceof Sprite && scene.getChildByIndex(i).getZIndex() != Background.Z_INDEX) {
				return (Sprite) scene.getChildByIndex(i);
			}
		}
		return null;
	}

	/**
	 * The repository is built from the exact intent the editor started for a result. The same
	 * intent goes back to receiveResult, so the editor can match the answer to its request.
	 * Tapping grid item 0 must finish the repository, and its result code and data are forwarded
	 * unchanged.
	 */
	static void addSticker(StickerActivity sticker) {
		sticker.findViewById(R.id.ImageViewStickerToolbarSpriteOpen).performClick();
		Intent open = shadowOf(sticker).getNextStartedActivityForResult().intent;
		RespositoryActivity respository = Robolectric.buildActivity(RespositoryActivity.class, open).setup().get();
		// Two category views are expected only because the asset shadow turns nested file paths
		// into their top-level folder names.
		assertEquals(2, ((LinearLayout) respository.findViewById(R.id.LinearLayoutStickerRespositoryCategory)).getChildCount());
		GridView grid = respository.findViewById(R.id.GridViewStickerRespository);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(respository.isFinishing());
		shadowOf(sticker).receiveResult(open, shadowOf(respository).getResultCode(), shadowOf(respository).getResultIntent());
	}

	// -- sticker editor ------------------------------------------------------

	@Test
	public void hubEntryEditsAPickedBackgroundWithAStickerAndAText() throws Exception {
		StickerActivity sticker = pickedBackground(picture(800, 600)).get();
		// 800 x 600 lies under the 1600 x 1200 cap, so the picture keeps its size.
		assertEquals(800, Background.width);
		assertEquals(600, Background.height);
		assertEquals(View.VISIBLE, sticker.findViewById(R.id.LinearLayoutStickerToolbarBackground).getVisibility());
		assertEquals(View.GONE, sticker.findViewById(R.id.LinearLayoutStickerToolbarSprite).getVisibility());
		// Continue is the switch from the background stage to the sprite stage: the background
		// toolbar hides, and the sprite toolbar and the navigation bar show.
		sticker.findViewById(R.id.ButtonStickerToolbarBackgroundContinue).performClick();
		assertEquals(View.GONE, sticker.findViewById(R.id.LinearLayoutStickerToolbarBackground).getVisibility());
		assertEquals(View.VISIBLE, sticker.findViewById(R.id.LinearLayoutStickerToolbarSprite).getVisibility());
		assertEquals(View.VISIBLE, sticker.findViewById(R.id.LinearLayoutStickerNavigation).getVisibility());

		// a sticker from the repository: its size is read from its name, animals/pond_160x96.png
		addSticker(sticker);
		Sprite pond = lastSprite(sticker);
		assertEquals(160f, pond.getWidth(), 0f);
		assertEquals(96f, pond.getHeight(), 0f);
		// The sticker is centred across the camera: its left edge sits at half the width left
		// over. A 160 px sticker on an 800 px camera, for example, would start at 320.
		assertEquals((StickerActivity.cameraWidth - 160) / 2f, pond.getX(), 0f);

		// a text sticker
		sticker.findViewById(R.id.ImageViewStickerToolbarSpriteText).performClick();
		Intent textIntent = shadowOf(sticker).getNextStartedActivityForResult().intent;
		TextActivity text = Robolectric.buildActivity(TextActivity.class, textIntent).setup().get();
		((EditText) text.findViewById(R.id.EditTextStickerText)).setText("Hello");
		text.findViewById(R.id.ImageViewStickerColor3).performClick();
		text.findViewById(R.id.ButtonStickerTextCreate).performClick();
		Intent result = shadowOf(text).getResultIntent();
		assertEquals("Hello", result.getStringExtra(StickerActivity.EXTRA_TEXT_TEXT));
		// 50 is the size the text screen reports when the user sets none, and the third colour
		// swatch gives #F44336.
		assertEquals(50, result.getIntExtra(StickerActivity.EXTRA_TEXT_SIZE, 0));
		assertEquals("#F44336", result.getStringExtra(StickerActivity.EXTRA_TEXT_COLOR));
		assertEquals("sticker/fonttype/DejaVuSans-Bold.ttf", result.getStringExtra(StickerActivity.EXTRA_TEXT_FONTTYPE));
		shadowOf(sticker).receiveResult(textIntent, shadowOf(text).getResultCode(), result);
		Sprite hello = lastSprite(sticker);
		assertTrue(hello != pond);
		// A text sticker is twice as tall as its text size, so size 50 gives a height of 100.
		assertEquals(50f * 2, hello.getHeight(), 0f);

		// the capture sits above every sticker
		Scene scene = scene(sticker);
		assertEquals(Screenshot.Z_INDEX, scene.getChildByIndex(scene.getChildCount() - 1).getZIndex());
	}

	@Test
	public void saveWritesTheCaptionedImageAndShareSendsIt() throws Exception {
		// Android's own order: the editor is stopped while the picker is in front
		ActivityController<StickerActivity> controller = Robolectric.buildActivity(StickerActivity.class).create().start().resume();
		Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		controller.pause().stop();
		shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(800, 600)));
		StickerActivity sticker = controller.restart().resume().visible().get();
		assertEquals(Background.Z_INDEX, scene(sticker).getChildByIndex(0).getZIndex());
		sticker.findViewById(R.id.ButtonStickerToolbarBackgroundContinue).performClick();

		// storage that takes no file: nothing is said to be saved, nothing is shared
		File folder = new File(Environment.getExternalStorageDirectory(), "Talking Princess Farm Village");
		// A plain file takes the folder's name, so the folder cannot be created and the save has
		// nowhere to write.
		assertTrue(folder.createNewFile());
		sticker.findViewById(R.id.ImageViewStickerNavigationSave).performClick();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(sticker).clearNextStartedActivities();
		sticker.findViewById(R.id.ImageViewStickerNavigationShare).performClick();
		idle();
		// Share starts no send intent when nothing could be written, and clearing the started
		// activities first keeps stale starts out of this check.
		assertNull(shadowOf(sticker).getNextStartedActivity());
		assertTrue(folder.delete());

		sticker.findViewById(R.id.ImageViewStickerNavigationSave).performClick();
		idle();
		// Once the blocking file is deleted, the save creates the folder and writes exactly one
		// JPEG there. The JPEG keeps the background's full 800 px width rather than the screen
		// size, and a dialog reports the save.
		File[] saved = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("TalkingPrincessFarmVillage_"));
		assertEquals(800, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// a double tap shares once
		sticker.findViewById(R.id.ImageViewStickerNavigationShare).performClick();
		sticker.findViewById(R.id.ImageViewStickerNavigationShare).performClick();
		idle();
		// Two taps must start a single send intent, which the second getNextStartedActivity call
		// proves by returning null.
		Intent share = shadowOf(sticker).getNextStartedActivity();
		assertNull(shadowOf(sticker).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream lives in a Share subfolder of the save folder, and that subfolder
		// holds a .nomedia file.
		assertEquals(new File(folder, "Share").getPath(), new File(stream.getPath()).getParent());
		assertTrue(new File(folder, "Share/.nomedia").exists());
	}

	@Test
	public void sharedImageAndImageFakerStartTheEditor() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture(300, 500));
		// A send intent that carries a stream goes straight to the background stage and sends no
		// pick request. 300 x 500 is taller than wide, so the orientation is portrait.
		StickerActivity shared = Robolectric.buildActivity(StickerActivity.class, send).setup().get();
		assertEquals(null, shadowOf(shared).getNextStartedActivityForResult());
		assertEquals(300, Background.width);
		assertEquals(View.VISIBLE, shared.findViewById(R.id.LinearLayoutStickerToolbarBackground).getVisibility());
		assertEquals(Background.PORTRAIT, Background.getOrientation());

		Intent fromFaker = new Intent().putExtra(StickerActivity.EXTRA_LOCATION, picture(256, 256).getPath());
		// A file path in the location extra skips the background stage: the sprite toolbar and
		// navigation show at once.
		StickerActivity located = Robolectric.buildActivity(StickerActivity.class, fromFaker).setup().get();
		assertEquals(256, Background.width);
		assertEquals(View.VISIBLE, located.findViewById(R.id.LinearLayoutStickerToolbarSprite).getVisibility());
		assertEquals(View.VISIBLE, located.findViewById(R.id.LinearLayoutStickerNavigation).getVisibility());
	}

	@Test
	public void cancelledPickClosesTheEditor() throws Exception {
		// create() alone already sends the pick request, and answering it with RESULT_CANCELED and
		// no data finishes the editor.
		StickerActivity sticker = Robolectric.buildActivity(StickerActivity.class).create().get();
		shadowOf(sticker).receiveResult(shadowOf(sticker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(sticker.isFinishing());

		// so does a picked file that is no image
		File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		try (FileOutputStream out = new FileOutputStream(notes)) {
			out.write("no image".getBytes());
		}
		StickerActivity picked = Robolectric.buildActivity(StickerActivity.class).setup().get();
		// The pick succeeds, but the file does not decode as an image, so after idle() the editor
		// finishes instead of building a scene.
		shadowOf(picked).receiveResult(shadowOf(picked).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		idle();
		assertTrue(picked.isFinishing());
	}

	// -- rules ----------------------------------------------------------------

	@Test
	public void backgroundIsCappedAndTurnsOnRotate() throws Exception {
		StickerActivity sticker = pickedBackground(picture(2000, 1000)).get();
		// the cap is 1600 x 1200; the smaller ratio (0.8) keeps both sides within it
		assertEquals(1600, Background.width);
		assertEquals(800, Background.height);
		assertEquals(Background.LANDSCAPE, Background.getOrientation());
		// The scene scale maps the capped background width onto the camera width.
		assertEquals((float) StickerActivity.cameraWidth / 1600, Background.getScale(), 0.0001f);

		Sprite before = (Sprite) scene(sticker).getChildByIndex(0);
		// Rotating swaps width and height, so the orientation flips to portrait. It builds a new
		// background sprite at index 0 and detaches the old one from the scene.
		sticker.findViewById(R.id.ButtonStickerToolbarBackgroundRotate).performClick();
		assertEquals(800, Background.width);
		assertEquals(1600, Background.height);
		assertEquals(Background.PORTRAIT, Background.getOrientation());
		Sprite after = (Sprite) scene(sticker).getChildByIndex(0);
		assertTrue(before != after);
		assertEquals(null, before.getParent());
	}

	@Test
	public void smallHeapHasASmallerCap() throws Exception {
		ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setMemoryClass(32);
		// With memory class 32 the same 2000 x 1000 picture comes out at 800 x 400, half of what
		// the cap of 128 allows.
		pickedBackground(picture(2000, 1000));
		assertEquals(800, Background.width);
		assertEquals(400, Background.height);
	}

	@Test
	public void captureAreaFitsTheBackground() throws Exception {
		StickerActivity landscape = pickedBackground(picture(800, 400)).get();
		landscape.findViewById(R.id.ButtonStickerToolbarBackgroundContinue).performClick();
		// The save click writes the capture file at once, because it is decoded before idle()
		// runs. The capture fills the display along the background's long side, and the other side
		// is the background's size times the scene scale.
		File capture = new File(landscape.getCacheDir(), "CaptureScreen");
		landscape.findViewById(R.id.ImageViewStickerNavigationSave).performClick();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(capture.getPath(), bounds);
		assertEquals(StickerActivity.displayMetrics.widthPixels, bounds.outWidth);
		assertEquals((int) (400 * Background.getScale()), bounds.outHeight);
		idle();

		StickerActivity portrait = pickedBackground(picture(300, 900)).get();
		portrait.findViewById(R.id.ButtonStickerToolbarBackgroundContinue).performClick();
		portrait.findViewById(R.id.ImageViewStickerNavigationSave).performClick();
		// The same cache file and the same bounds options are reused. decodeFile overwrites
		// outWidth and outHeight, so this check reads only the portrait capture.
		BitmapFactory.decodeFile(capture.getPath(), bounds);
		assertEquals((int) (300 * Background.getScale()), bounds.outWidth);
		assertEquals(StickerActivity.displayMetrics.heightPixels, bounds.outHeight);
		idle();
	}

	@Test
	public void toolbarKeepsTheScaleInBoundsAndAsksBeforeDeleting() throws Exception {
		StickerActivity sticker = pickedBackground(picture(800, 600)).get();
		sticker.findViewById(R.id.ButtonStickerToolbarBackgroundContinue).performClick();
		addSticker(sticker);
		Sprite sprite = lastSprite(sticker);
		// Thirty clicks each way go beyond the allowed range, so the scale must stop exactly at
		// ToolbarSprite.SCALE_MAX and SCALE_MIN.
		for (int i = 0; i < 30; i++) {
			sticker.findViewById(R.id.ImageViewStickerToolbarSpriteZoomIn).performClick();
		}
		assertEquals(ToolbarSprite.SCALE_MAX, sprite.getScaleX(), 0f);
		for (int i = 0; i < 30; i++) {
			sticker.findViewById(R.id.ImageViewStickerToolbarSpriteZoomOut).performClick();
		}
		assertEquals(ToolbarSprite.SCALE_MIN, sprite.getScaleX(), 0f);

		int children = scene(sticker).getChildCount();
		sticker.findViewById(R.id.ImageViewStickerToolbarSpriteDelete).performClick();
		// Delete only opens a confirmation dialog, and the child count stays the same until the
		// positive button is clicked. After idle() the scene holds one child fewer and the sprite
		// has no parent.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(children, scene(sticker).getChildCount());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(children - 1, scene(sticker).getChildCount());
		assertEquals(null, sprite.getParent());
	}
}
