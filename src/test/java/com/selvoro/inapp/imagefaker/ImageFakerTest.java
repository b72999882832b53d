/*
 * Robolectric tests of the image faker, with native graphics so bitmaps hold real pixels: a
 * solid-coloured PNG is written to the cache, handed to the pick screen as a picker result and
 * taken on to the show screen, whose composed bitmap, template pool index, save, sticker and share
 * paths are checked. showImage builds that chain and clears started intents, and shown reads the
 * private showImage index by reflection.
 */
package com.selvoro.inapp.imagefaker;

import static com.selvoro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.inapp.sticker.StickerActivity;
import com.selvoro.marketing.VideoAd;
import com.selvoro.settings.MyApplication;
import com.selvoro.talking.Hub;
import com.selvoro.talking.talkingprincessfarmvillage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFakerTest {

	/**
	 * Opaque colour with red 0x20, green 0xC0 and blue 0x40; the composition test looks for these
	 * channels again.
	 */
	private static final int PHOTO = 0xFF20C040;

	@Before
	public void setUp() {
		device();
	}

	@After
	public void tearDown() {
		reset();
	}

	static Uri photo(int width, int height) throws Exception {
		// Every call overwrites the same cache file, so a test has one photo at a time.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(PHOTO);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Picks a photo in the start screen and goes on with Next. */
	static Intent pickAndGoOn(PickImageActivity pick, Uri photo, boolean rotate) {
		pick.findViewById(R.id.ImageViewImageFakerPickImageNavOpen).performClick();
		Intent media = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, media.getAction());
		// Delivers the photo's file Uri as the result of the ACTION_PICK request.
		shadowOf(pick).receiveResult(media, Activity.RESULT_OK, new Intent().setData(photo));
		if (rotate) {
			// Rotate turns the photo a quarter, so 400 x 300 is saved as 300 x 400.
			pick.findViewById(R.id.ImageViewImageFakerPickImageNavRotate).performClick();
		}
		pick.findViewById(R.id.ImageViewImageFakerPickImageNavNext).performClick();
		// The intent Next started, or null when Next only showed a dialog.
		return shadowOf(pick).getNextStartedActivity();
	}

	static ShowImageActivity showImage() throws Exception {
		PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class).setup().get();
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, pickAndGoOn(pick, photo(400, 300), false)).setup().get();
		// Drops intents started during setup, so later checks see only what the test's own clicks
		// start.
		shadowOf(show).clearNextStartedActivities();
		return show;
	}

	static int shown(ShowImageActivity activity) throws Exception {
		return (Integer) readField(activity, "showImage");
	}

	static void tap(View view) {
		// Down and up at the same point 10 ms apart, read as a tap on the image.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	// -- image faker ---------------------------------------------------------

	@Test
	public void hubEntryTakesAPickedPhotoIntoTheFirstTemplate() throws Exception {
		Hub hub = Robolectric.buildActivity(Hub.class).setup().get();
		((ViewGroup) ((LinearLayout) hub.findViewById(R.id.LinearLayoutHub)).getChildAt(4)).getChildAt(1).performClick();
		VideoAd videoAd = Robolectric.buildActivity(VideoAd.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		idle();
		Intent start = shadowOf(videoAd).getNextStartedActivity();
		assertEquals(PickImageActivity.class.getName(), start.getComponent().getClassName());

		PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class, start).setup().get();
		Intent next = pickAndGoOn(pick, photo(400, 300), true);
		assertEquals(ShowImageActivity.class.getName(), next.getComponent().getClassName());
		// The pick screen stores the chosen photo as UserImage in the cache directory.
		Bitmap userImage = BitmapFactory.decodeFile(new File(pick.getCacheDir(), "UserImage").getPath());
		assertEquals(300, userImage.getWidth());
		assertEquals(400, userImage.getHeight());

		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, next).setup().get();
		Bitmap composed = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.ImageViewImageFakerShowImage)).getDrawable()).getBitmap();
		// The composed image is 320 pixels wide here.
		assertEquals(320, composed.getWidth());
		// the face shows through the template's hole; the template covers the rest
		int face = composed.getPixel(185, 180);
		// (face >> 8) & 0xFF is green and (face >> 16) & 0xFF red; green within 8 of 0xC0 and red
		// below 0x30 mean the photo's colour shows through, with a small difference allowed.
		assertTrue(Integer.toHexString(face), Math.abs(((face >> 8) & 0xFF) - 0xC0) < 8 && ((face >> 16) & 0xFF) < 0x30);
		assertTrue(composed.getPixel(5, 5) != face);
	}

	@Test
	public void smallPhotoIsEnlargedAndNextWithoutAPhotoAsksForOne() throws Exception {
		PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class).setup().get();
		// Next with no photo picked shows a dialog and starts nothing.
		pick.findViewById(R.id.ImageViewImageFakerPickImageNavNext).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(pick).getNextStartedActivity());

		pickAndGoOn(pick, photo(200, 100), false);
		Bitmap userImage = BitmapFactory.decodeFile(new File(pick.getCacheDir(), "UserImage").getPath());
		// 200 x 100 comes out as 512 x 256: scaled by 2.56 with the 2:1 ratio kept.
		assertEquals(512, userImage.getWidth());
		assertEquals(256, userImage.getHeight());
	}

	@Test
	public void prevAndNextWrapAroundThePoolWithTheAdPageAtTwo() throws Exception {
		ShowImageActivity show = showImage();
		// With ads on the show screen opens at pool index 3; one Prev reaches the ad page at 2.
		assertEquals(3, shown(show));
		View prev = show.findViewById(R.id.ImageViewImageFakerShowImagePrev);
		prev.performClick();
		assertEquals(2, shown(show));

		// the ad page: a tap opens its link; share and save do nothing there
		tap(show.findViewById(R.id.ImageViewImageFakerShowImage));
		assertTrue(shadowOf(show).getNextStartedActivity().getDataString().startsWith("https://facebook.vendor.example/android/ad/facebook/redirect.pl?app_id="));
		show.findViewById(R.id.ImageViewImageFakerShowImageShare).performClick();
		show.findViewById(R.id.ImageViewImageFakerShowImageDownload).performClick();
		assertNull(shadowOf(show).getNextStartedActivity());

		// From 2, three Prev go to 1, 0, then wrap to 30, so the pool has 31 entries; Next from 30
		// wraps to 0.
		prev.performClick();
		prev.performClick();
		prev.performClick();
		assertEquals(30, shown(show));
		show.findViewById(R.id.ImageViewImageFakerShowImageNext).performClick();
		assertEquals(0, shown(show));
	}

	@Test
	public void withAdsOffThereIsNoAdPage() throws Exception {
		MyApplication.setAds(false);
		ShowImageActivity show = showImage();
		assertEquals(2, shown(show));
		assertEquals(View.GONE, show.findViewById(R.id.ImageViewImageFakerShowImageDownload).getVisibility());
		// Three Prev from 2 go to 1, 0, 29: without the ad page the pool is one shorter, 30
		// entries.
		show.findViewById(R.id.ImageViewImageFakerShowImagePrev).performClick();
		show.findViewById(R.id.ImageViewImageFakerShowImagePrev).performClick();
		show.findViewById(R.id.ImageViewImageFakerShowImagePrev).performClick();
		assertEquals(29, shown(show));
	}

	@Test
	public void saveWritesTheImageAndStickerHandsItToTheEditor() throws Exception {
		ShowImageActivity show = showImage();
		// storage that takes no file: nothing is said to be saved
		File folder = new File(Environment.getExternalStorageDirectory(), "Talking Princess Farm Village");
		// A plain file where the folder goes, so the save can't write into it; createNewFile must
		// succeed for this setup to hold.
		assertTrue(folder.createNewFile());
		show.findViewById(R.id.ImageViewImageFakerShowImageSave).performClick();
		// No dialog: a save that fails says nothing.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(folder.delete());

		show.findViewById(R.id.ImageViewImageFakerShowImageSave).performClick();
		// The second save, with the folder path free, writes one .jpg and shows the confirmation
		// dialog.
		File[] saved = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("TalkingPrincessFarmVillage_"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		show.findViewById(R.id.ImageViewImageFakerShowImageSticker).performClick();
		Intent sticker = shadowOf(show).getNextStartedActivity();
		assertEquals(StickerActivity.class.getName(), sticker.getComponent().getClassName());
		File stickerImage = new File(sticker.getStringExtra(StickerActivity.EXTRA_LOCATION));
		// Sticker writes the composed image to StickerImage in the cache and hands its path over
		// in EXTRA_LOCATION.
		assertEquals(new File(show.getCacheDir(), "StickerImage"), stickerImage);
		assertEquals(320, BitmapFactory.decodeFile(stickerImage.getPath()).getWidth());
	}

	@Test
	public void downloadOpensTheLinkOfTheShownTemplate() throws Exception {
		ShowImageActivity show = showImage();
		// Next moves from pool index 3 to 4.
		show.findViewById(R.id.ImageViewImageFakerShowImageNext).performClick();
		show.findViewById(R.id.ImageViewImageFakerShowImageDownload).performClick();
		String link = shadowOf(show).getNextStartedActivity().getDataString();
		// pool index 4 is template 3, the second one of TalkingBabsyBaby
		assertTrue(link, link.startsWith("https://imagefaker.vendor.example/android/ad/imagefakerredirect.pl?market_id=com.selvoro.talking.baum.TalkingBabsyBaby&app_id="));
	}

	// -- share to an app -----------------------------------------------------

	@Test
	public void shareToAnAppShowsOnlyInstalledAppsAndSendsTheImage() throws Exception {
		ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
		// Registers one installed app: an icon, an activity, and a SEND filter for image/jpeg.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.whatsapp", new android.graphics.drawable.ColorDrawable(0xFF25D366));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/jpeg");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, filter);

		ShowImageActivity show = showImage();
		// The one matching app fills the first share slot; the second stays invisible.
		assertEquals(View.VISIBLE, show.findViewById(R.id.ImageViewImageFakerShowImageShareContent1).getVisibility());
		assertEquals(View.INVISIBLE, show.findViewById(R.id.ImageViewImageFakerShowImageShareContent2).getVisibility());

		show.findViewById(R.id.ImageViewImageFakerShowImageShareContent1).performClick();
		Intent sent = shadowOf(show).getNextStartedActivity();
		// The intent names the registered activity itself.
		assertEquals(whatsapp, sent.getComponent());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// EXTRA_STREAM points at a file the screen wrote before sending.
		assertTrue(new File(stream.getPath()).exists());
	}
}
