/*
 * Covers the app's marketing code: reading store, edition and ads setting from the package name,
 * store links, user parameters, the rating screen, the screens before and after an ad, the chain
 * of video ad providers, the banner with its fallback, and the app and video lists shown in web
 * views. Tests write MyApplication's static store and ads fields directly, and each runs between
 * device() and reset(). Several tests replace the AsyncTask executor with one that never runs a
 * task. The data an activity would fetch is then fed in by calling its setData method, so a
 * provider's list or an ad's links are fixed by the test.
 */
package com.selvoro.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selvoro.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvoro.settings.MyApplication;
import com.selvoro.talking.talkingprincessfarmvillage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;


@RunWith(RobolectricTestRunner.class)
public class MarketingTest {

	@Before
	public void setUp() {
		device();
	}

	@After
	public void tearDown() {
		reset();
	}

	// -- store and type ------------------------------------------------------

	@Test
	public void applicationReadsStoreAndTypeFromItsId() {
		// With the build's own package name, the expected defaults are the GOOGLE store, the FREE
		// edition and ads on.
		assertEquals(MyApplication.Store.GOOGLE, MyApplication.store);
		assertEquals(MyApplication.Type.FREE, MyApplication.type);
		assertTrue(MyApplication.Ads);

		// Only getPackageName is overridden, and onCreate derives the static store, type and Ads
		// fields from it. Upper-case letters in this id still select the store and the premium
		// edition, and ads go off for premium.
		MyApplication amazonPremium = new MyApplication() {
			@Override
			public String getPackageName() {
				return "com.Selvoro.Amazon.Talking.Samsung.Premium";
			}
		};
		amazonPremium.onCreate();
		assertEquals(MyApplication.Store.AMAZON, MyApplication.store);
		assertEquals(MyApplication.Type.PREMIUM, MyApplication.type);
		assertFalse(MyApplication.Ads);

		MyApplication samsung = new MyApplication() {
			@Override
			public String getPackageName() {
				return "com.selvoro.samsung.talking.premiumx";
			}
		};
		// A segment that merely starts with premium does not count as the premium edition, so type
		// stays FREE while the store is still read.
		samsung.onCreate();
		assertEquals(MyApplication.Store.SAMSUNG, MyApplication.store);
		assertEquals(MyApplication.Type.FREE, MyApplication.type);
	}

	@Test
	public void storeLinkFollowsTheStore() {
		// The default store gets a market link with the referrer URL-encoded as
		// utm_source%3DRating. Setting MyApplication.store directly switches the scheme, and the
		// other two stores drop the referrer.
		assertEquals("market://details?id=a.b&referrer=utm_source%3DRating", com.selvoro.util.Store.getProductLink("a.b", "Rating"));
		MyApplication.store = MyApplication.Store.AMAZON;
		assertEquals("amzn://apps/android?p=a.b", com.selvoro.util.Store.getProductLink("a.b", "Rating"));
		MyApplication.store = MyApplication.Store.SAMSUNG;
		assertEquals("samsungapps://ProductDetail/a.b", com.selvoro.util.Store.getProductLink("a.b", "Rating"));
	}

	@Test
	public void userParamsSplitBackIntoPairs() {
		// The model name is set to contain both & and =. Each pair must still split into exactly
		// one key and one value, so UserParams has to escape these characters.
		org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "MODEL", "Phone & Co=1");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String params = UserInfos.UserParams(activity).toString();
		for (String pair : params.split("&")) {
			assertEquals(pair, 2, pair.split("=", -1).length);
		}
		assertTrue(params.contains("app_id=com.selvoro.talking.talkingprincessfarmvillage"));
		assertTrue(params.contains("store=google"));
		// Rating sends its own type (rating or comment) beside these
		assertTrue(params.contains("app_type=free"));
		// A leading & is added so that a type key at the very start is caught as well. The rating
		// screen adds its own type key, so only app_type may appear here.
		assertFalse(("&" + params).contains("&type="));

		shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.selvoro.other"));
		shadowOf(activity.getPackageManager()).installPackage(packageInfo("org.someone.else"));
		// Of the two installed packages, only the one under the com.selvoro prefix is listed, and
		// it is followed by a | separator.
		String own = UserInfos.getOwnAppsInstalled(activity);
		assertTrue(own.contains("com.selvoro.other|"));
		assertFalse(own.contains("org.someone.else"));
	}

	/**
	 * Builds the smallest PackageInfo the package manager shadow is given here: the package name,
	 * plus an ApplicationInfo carrying the same name.
	 */
	static android.content.pm.PackageInfo packageInfo(String name) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = name;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = name;
		return info;
	}

	// -- rating --------------------------------------------------------------

	@Test
	public void highRatingOffersTheStore() {
		Rating rating = Robolectric.buildActivity(Rating.class).setup().get();
		((RatingBar) rating.findViewById(R.id.RatingBarRating)).setRating(5);
		rating.findViewById(R.id.ButtonRatingSend).performClick();

		// Five stars open a confirmation dialog. Its positive button starts a view intent on the
		// store link with the Rating referrer and closes the screen.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(rating).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.selvoro.talking.talkingprincessfarmvillage&referrer=utm_source%3DRating", store.getDataString());
		assertTrue(rating.isFinishing());
	}

	@Test
	public void lowRatingAsksForAComment() {
		Rating rating = Robolectric.buildActivity(Rating.class).setup().get();
		((RatingBar) rating.findViewById(R.id.RatingBarRating)).setRating(2);
		Button send = rating.findViewById(R.id.ButtonRatingSend);
		send.performClick();

		// Two stars do not close the screen and show no dialog. The screen turns into a comment
		// form: the rating bar and comment label hide and the intro text changes.
		assertFalse(rating.isFinishing());
		assertEquals(View.GONE, rating.findViewById(R.id.RatingBarRating).getVisibility());
		assertEquals(View.GONE, rating.findViewById(R.id.TextViewRatingComment).getVisibility());
		assertEquals(rating.getString(R.string.rating_text_intro2), ((TextView) rating.findViewById(R.id.TextViewRatingIntro)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) rating.findViewById(R.id.EditTextRating)).setText("more levels");
		// The second send, with a comment typed in, closes the screen without starting any
		// activity.
		send.performClick();
		assertTrue(rating.isFinishing());
		assertNull(shadowOf(rating).getNextStartedActivity());
	}

	@Test
	public void closeLeavesTheRating() {
		Rating rating = Robolectric.buildActivity(Rating.class).setup().get();
		rating.findViewById(R.id.ButtonRatingClose).performClick();
		assertTrue(rating.isFinishing());
	}

	// -- pre-ad and post-ad --------------------------------------------------

	@Test
	public void preadWithoutAnAdClosesCancelled() {
		Pread pread = Robolectric.buildActivity(Pread.class).setup().get();
		// No ad is available in this setup, so after idle() the screen closes with
		// RESULT_CANCELED.
		idle();
		assertTrue(pread.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pread).getResultCode());
	}

	@Test
	public void postadIgnoresTapsWhileNoImageShows() {
		// With no task ever run the image never loads. A tap on the yes view is then ignored, and
		// only back closes the screen, cancelled.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		Postad postad = Robolectric.buildActivity(Postad.class).setup().get();
		postad.findViewById(R.id.ViewPostadYes).performClick();
		assertFalse(postad.isFinishing());
		assertNull(shadowOf(postad).getNextStartedActivity());
		postad.onBackPressed();
		assertTrue(postad.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(postad).getResultCode());
	}

	// -- video ad chain ------------------------------------------------------

	static Intent videoAdIntent(String target) {
		// The category extra is arbitrary and checks that the chain hands the first intent's
		// extras on to the target.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoAd.class);
		intent.putExtra(VideoAd.EXTRA_ACTIVITY_TARGET, target);
		intent.putExtra("ExtraCategory", "jokes");
		return intent;
	}

	@Test
	public void videoAdWithoutProvidersOpensTheTargetWithItsExtras() {
		// With no providers the chain starts the target class named in the extra, copies the
		// extras and finishes.
		VideoAd videoAd = Robolectric.buildActivity(VideoAd.class, videoAdIntent(Rating.class.getName())).setup().get();
		idle();
		Intent next = shadowOf(videoAd).getNextStartedActivity();
		assertEquals(Rating.class.getName(), next.getComponent().getClassName());
		assertEquals("jokes", next.getStringExtra("ExtraCategory"));
		assertTrue(videoAd.isFinishing());
	}

	@Test
	public void videoAdWithoutTargetStartsNothing() {
		Intent intent = videoAdIntent(null);
		VideoAd videoAd = Robolectric.buildActivity(VideoAd.class, intent).setup().get();
		idle();
		// A null target starts nothing, but the screen still finishes.
		assertNull(shadowOf(videoAd).getNextStartedActivity());
		assertTrue(videoAd.isFinishing());
	}

	@Test
	public void providerPoolSkipsForeignAndBlacklistedProviders() throws Exception {
		Intent intent = videoAdIntent(Rating.class.getName());
		intent.putExtra(VideoAd.EXTRA_BLACKLIST, Kaufcom.class.getName());
		// No task runs, so the provider pool is exactly the comma-separated list passed to
		// setData. The foreign class is skipped and so is the blacklisted one, which leaves the
		// third entry to start.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		VideoAd videoAd = Robolectric.buildActivity(VideoAd.class, intent).setup().get();
		call(videoAd, "setData", "com.other.Provider," + Kaufcom.class.getName() + "," + YuMe.class.getName() + "," + VideoAdEmpty.class.getName());
		assertEquals(YuMe.class.getName(), shadowOf(videoAd).getNextStartedActivity().getComponent().getClassName());

		// the YuMe stand-in reports no ad, so the chain goes on to the next provider
		YuMe yuMe = Robolectric.buildActivity(YuMe.class).setup().get();
		idle();
		assertTrue(yuMe.isFinishing());
		assertEquals(VideoAdEmpty.class.getName(), shadowOf(yuMe).getNextStartedActivity().getComponent().getClassName());

		// the pool is used up: the target follows, with the extras of the first intent
		VideoAdEmpty empty = Robolectric.buildActivity(VideoAdEmpty.class).setup().get();
		// nextActivity with the pool empty starts the target, carrying the extras of the intent
		// that began the chain.
		call(empty, "nextActivity");
		Intent target = shadowOf(empty).getNextStartedActivity();
		assertEquals(Rating.class.getName(), target.getComponent().getClassName());
		assertEquals("jokes", target.getStringExtra("ExtraCategory"));
	}

	@Test
	public void kaufcomPlaysTheVideoAndATapOpensItsTarget() throws Exception {
		// The chain is started first so this provider has a target to hand on to. setData gets the
		// video link and the ad's target link as one comma-separated string.
		startChain();
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		Kaufcom kaufcom = Robolectric.buildActivity(Kaufcom.class).setup().get();
		call(kaufcom, "setData", "http://video.example/ad.mp4,http://target.example/app");
		assertFalse(kaufcom.isFinishing());

		// Once the player is prepared the text view hides. A touch on the video frame opens the
		// ad's link and the chain's target, then finishes.
		kaufcom.onPrepared(preparedPlayer("http://video.example/ad.mp4"));
		assertEquals(View.GONE, kaufcom.findViewById(R.id.TextViewVideoAd).getVisibility());
		kaufcom.findViewById(R.id.FrameLayoutVideoAd).dispatchTouchEvent(down());
		// the latest start comes first: the target of the chain after the ad's own link
		assertEquals(Rating.class.getName(), shadowOf(kaufcom).getNextStartedActivity().getComponent().getClassName());
		assertEquals("http://target.example/app", shadowOf(kaufcom).getNextStartedActivity().getDataString());
		assertTrue(kaufcom.isFinishing());
	}

	@Test
	public void kaufcomWithoutAnAnswerMovesOn() {
		startChain();
		// This time the executor is left alone, and after idle() no ad data has arrived, so the
		// provider finishes and goes on to the chain's target.
		Kaufcom kaufcom = Robolectric.buildActivity(Kaufcom.class).setup().get();
		idle();
		assertTrue(kaufcom.isFinishing());
		assertEquals(Rating.class.getName(), shadowOf(kaufcom).getNextStartedActivity().getComponent().getClassName());
	}

	/** A chain with an empty pool: its providers hand on straight to the target. */
	static void startChain() {
		VideoAd videoAd = Robolectric.buildActivity(VideoAd.class, videoAdIntent(Rating.class.getName())).setup().get();
		idle();
		// The start made by the chain itself is cleared, so the caller's later
		// getNextStartedActivity checks see only what the provider starts.
		shadowOf(videoAd).clearNextStartedActivities();
	}

	// -- banner ads ----------------------------------------------------------

	@Test
	public void bannerLoadsAdshandyAndFallsBackToAdMob() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		VideoList videoList = Robolectric.buildActivity(VideoList.class).setup().get();
		android.widget.LinearLayout adLayout = videoList.findViewById(R.id.LinearLayoutVideoListAd);
		// Child 0 of the ad layout is the banner web view and child 1 is the fallback ad view. The
		// check waits until the banner has loaded a URL.
		WebView banner = (WebView) adLayout.getChildAt(0);
		ShadowWebView shadowBanner = shadowOf(banner);
		idleUntil(() -> shadowBanner.getLastLoadedUrl() != null);
		String url = shadowBanner.getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://talkingprincessfarmvillage.android.adserver.example/android/ad/talking/ad_top.pl?app_id="));

		// Finishing the page with the ad URL itself counts as an ad, so the banner becomes
		// visible.
		shadowBanner.getWebViewClient().onPageFinished(banner, url);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// the next round finds no ad: AdMob is asked, and serves none either
		Ad ad = (Ad) readField(videoList, "ad");
		((Adshandy) readField(ad, "adshandy")).start();
		shadowBanner.getWebViewClient().onPageFinished(banner, "http://x.example/noad.html");
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.GONE, adLayout.getChildAt(1).getVisibility());
		assertFalse(((AdMob) readField(ad, "adMob")).isAdAvailable());

		// a link in the banner opens in the browser; the ad host's own pages stay in it
		shadowBanner.getWebViewClient().shouldOverrideUrlLoading(banner, "http://shop.example/item");
		assertEquals("http://shop.example/item", shadowOf(videoList).getNextStartedActivity().getDataString());
		shadowBanner.getWebViewClient().shouldOverrideUrlLoading(banner, "https://talkingprincessfarmvillage.android.adserver.example/next");
		assertNull(shadowOf(videoList).getNextStartedActivity());
		assertEquals("https://talkingprincessfarmvillage.android.adserver.example/next", shadowBanner.getLastLoadedUrl());
	}

	@Test
	public void bannerStaysEmptyWithAdsOff() throws Exception {
		MyApplication.setAds(false);
		VideoList videoList = Robolectric.buildActivity(VideoList.class).setup().get();
		// With ads off, the ad layout gets no children at all.
		assertEquals(0, ((android.widget.LinearLayout) videoList.findViewById(R.id.LinearLayoutVideoListAd)).getChildCount());
	}

	// -- app spot ------------------------------------------------------------

	@Test
	public void appSpotWithoutAnAdShowsNothingToTap() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView imageView = new ImageView(activity);
		// A click listener is set beforehand, so hasOnClickListeners being false later shows the
		// spot removed it. The image still appears, yet nothing is left to tap.
		imageView.setOnClickListener(v -> { });
		AppSpot appSpot = new AppSpot(activity, imageView, "imagefaker");
		appSpot.start(AppSpot.DELAY_NONE);
		idleUntil(() -> imageView.getDrawable() != null);
		assertNotNull(imageView.getDrawable());
		assertFalse(imageView.hasOnClickListeners());
		// stop() ends the spot's cycle before the test finishes.
		appSpot.stop();
	}

	// -- app list ------------------------------------------------------------

	@Test
	public void appListOpensStoreLinksAndKeepsItsOwnPages() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AppList.class).putExtra("CallBy", "Talking");
		AppList appList = Robolectric.buildActivity(AppList.class, intent).setup().get();
		WebView webView = findWebView(appList);
		android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

		// The link's part after the comma is taken as a package name and turned into a store link
		// with the AppPreview referrer. The method returns true, which marks the load as handled.
		assertTrue(client.shouldOverrideUrlLoading(webView, "kaufcom:17,com.selvoro.talking.other"));
		Intent store = shadowOf(appList).getNextStartedActivity();
		assertEquals("market://details?id=com.selvoro.talking.other&referrer=utm_source%3DAppPreview", store.getDataString());

		// a malformed link opens nothing
		client.shouldOverrideUrlLoading(webView, "kaufcom:17");
		assertNull(shadowOf(appList).getNextStartedActivity());

		String page = "https://apppreview.android.adhost.example/android/content/apps/page2.pl";
		// Pages on the app list's own host load in the web view. Other hosts open in a browsable
		// intent.
		client.shouldOverrideUrlLoading(webView, page);
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(appList).getNextStartedActivity());

		client.shouldOverrideUrlLoading(webView, "http://elsewhere.example/");
		Intent browser = shadowOf(appList).getNextStartedActivity();
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("http://elsewhere.example/", browser.getDataString());

		// A load error such as a failed host lookup shows a dialog.
		client.onReceivedError(webView, -2, "host lookup", page);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	static WebView findWebView(Activity activity) {
		// Assumes the content view's first child is a frame whose first child is the web view, and
		// the cast fails if the layout differs.
		android.view.ViewGroup frame = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) frame.getChildAt(0);
	}

	// -- video list ----------------------------------------------------------

	@Test
	public void videoSpotOpensTheVideoListWhoseLinksPlayAfterTheAdChain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView spot = new ImageView(activity);
		// start() sets the spot's image, and a click on it starts the video list.
		new VideoSpot(spot).start();
		assertNotNull(spot.getDrawable());
		spot.performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoList.class.getName(), list.getComponent().getClassName());

		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		VideoList videoList = Robolectric.buildActivity(VideoList.class, list).setup().get();
		WebView webView = videoList.findViewById(R.id.WebViewVideoList);
		android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
		// A link is read as target, video and a third field, split at the commas. It starts the
		// video ad chain with the list's video screen as target, the blacklisted provider left
		// out, and the video and target passed as extras.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://target.example/app,http://video.example/v.mp4,42"));
		Intent videoAd = shadowOf(videoList).getNextStartedActivity();
		assertEquals(VideoAd.class.getName(), videoAd.getComponent().getClassName());
		assertEquals(VideoListVideo.class.getName(), videoAd.getStringExtra(VideoAd.EXTRA_ACTIVITY_TARGET));
		assertEquals(Kaufcom.class.getName(), videoAd.getStringExtra(VideoAd.EXTRA_BLACKLIST));
		assertEquals("http://video.example/v.mp4", videoAd.getStringExtra(VideoListVideo.EXTRA_VIDEO));
		assertEquals("http://target.example/app", videoAd.getStringExtra(VideoListVideo.EXTRA_TARGET));

		// the list's own pages stay in it; other links are swallowed
		client.shouldOverrideUrlLoading(webView, "https://videolist.android.adserver.example/page2");
		assertEquals("https://videolist.android.adserver.example/page2", shadowOf(webView).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(webView, "http://a.example/x");
		assertNull(shadowOf(videoList).getNextStartedActivity());

		// A load error closes the video list.
		client.onReceivedError(webView, -2, "host lookup", "https://videolist.android.adserver.example/");
		assertTrue(videoList.isFinishing());
	}

	@Test
	public void videoSpotStaysEmptyWithAdsOff() {
		MyApplication.setAds(false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView spot = new ImageView(activity);
		new VideoSpot(spot).start();
		// With ads off, start() leaves the spot with no image and no click listener.
		assertNull(spot.getDrawable());
		assertFalse(spot.hasOnClickListeners());
	}

	@Test
	public void listVideoTapOpensItsTarget() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoListVideo.class)
				.putExtra(VideoListVideo.EXTRA_VIDEO, "http://video.example/v.mp4")
				.putExtra(VideoListVideo.EXTRA_TARGET, "http://target.example/app");
		VideoListVideo video = Robolectric.buildActivity(VideoListVideo.class, intent).setup().get();
		// A touch on the video frame starts a view of the target link and closes the screen.
		video.findViewById(R.id.FrameLayoutVideoListVideo).dispatchTouchEvent(down());
		assertEquals("http://target.example/app", shadowOf(video).getNextStartedActivity().getDataString());
		assertTrue(video.isFinishing());
	}

}
