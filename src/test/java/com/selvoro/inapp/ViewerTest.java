/*
 * Robolectric tests that drive the text viewer and the slide-show viewer like a user: entries are
 * clicked in the hub or a menu, the started intent goes through VideoAd, which without ad
 * providers forwards to its target, and the tests check views, started intents and dialogs. Each
 * test starts on the wifi device with no text language set and ends with the ad and store statics
 * reset.
 */
package com.selvoro.inapp;

import static com.selvoro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.inapp.slideshowviewer.SlideShowViewerActivity;
import com.selvoro.inapp.textviewer.Language;
import com.selvoro.inapp.textviewer.TextViewerDetailActivity;
import com.selvoro.inapp.textviewer.TextViewerMenuActivity;
import com.selvoro.marketing.VideoAd;
import com.selvoro.talking.Hub;
import com.selvoro.talking.talkingprincessfarmvillage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	@Before
	public void setUp() {
		device();
		Language.setLanguage(null);
	}

	@After
	public void tearDown() {
		reset();
	}

	/** Follows an intent for VideoAd through the ad chain (no providers here) to its target. */
	static Intent throughVideoAd(Intent videoAd) {
		// setup runs the lifecycle up to resumed, and idle drains posted main-thread work before
		// the started intent is read.
		VideoAd activity = Robolectric.buildActivity(VideoAd.class, videoAd).setup().get();
		idle();
		// Null when VideoAd started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The intent of a hub entry, as the hub opens it, once the ad chain has passed. */
	static Intent fromHub(int line, int column) {
		// line picks a row of LinearLayoutHub and column an entry in it; for example (0, 1) is the
		// jokes entry and (3, 1) the space1 slide show.
		Hub hub = Robolectric.buildActivity(Hub.class).setup().get();
		((ViewGroup) ((LinearLayout) hub.findViewById(R.id.LinearLayoutHub)).getChildAt(line)).getChildAt(column).performClick();
		return throughVideoAd(shadowOf(hub).getNextStartedActivity());
	}

	static String text(Activity activity) {
		// Body text of the detail screen; comparing it is how the tests see whether a page turned.
		return ((TextView) activity.findViewById(R.id.TextViewTextViewerDetailContent)).getText().toString();
	}

	// -- text viewer ---------------------------------------------------------

	@Test
	public void jokesFromTheHubOpenASubCategoryToReadThrough() {
		Intent menuIntent = fromHub(0, 1);
		assertEquals(TextViewerMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
		TextViewerMenuActivity menu = Robolectric.buildActivity(TextViewerMenuActivity.class, menuIntent).setup().get();
		assertEquals("Jokes", ((TextView) menu.findViewById(R.id.TextViewTextViewerMenuMainTitle)).getText().toString());
		LinearLayout container = menu.findViewById(R.id.LinearLayoutTextViewerMenuContainer);
		assertEquals(5, container.getChildCount());
		assertEquals("Waiter", ((TextView) container.getChildAt(2)).getText().toString());

		// A click on a sub-category also goes through VideoAd before the detail screen opens.
		container.getChildAt(2).performClick();
		Intent detailIntent = throughVideoAd(shadowOf(menu).getNextStartedActivity());
		assertEquals(TextViewerDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		assertEquals("waiter", detailIntent.getStringExtra("ExtraSubCategory"));
		TextViewerDetailActivity detail = Robolectric.buildActivity(TextViewerDetailActivity.class, detailIntent).setup().get();
		assertEquals("Waiter", ((TextView) detail.findViewById(R.id.TextViewTextViewerDetailMainTitle)).getText().toString());
		String first = text(detail);
		assertTrue(first, first.startsWith("Waiter, there is a fly"));
		// a tap on the text turns no page
		TextView content = detail.findViewById(R.id.TextViewTextViewerDetailContent);
		// Down and up one pixel apart and 10 ms later count as a tap, not a swipe, so the text
		// stays.
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 101, 50, 0));
		assertEquals(first, text(detail));

		// two texts: next and previous wrap around
		detail.findViewById(R.id.ImageViewTextViewerDetailNavNext).performClick();
		String second = text(detail);
		assertNotEquals(first, second);
		detail.findViewById(R.id.ImageViewTextViewerDetailNavNext).performClick();
		assertEquals(first, text(detail));
		detail.findViewById(R.id.ImageViewTextViewerDetailNavPrev).performClick();
		assertEquals(second, text(detail));
		// The menu button finishes the detail screen, back to the menu.
		detail.findViewById(R.id.ImageViewTextViewerDetailNavMenu).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void languagesOfferedFollowTheCategory() {
		// EXTRA_CATEGORY picks the text set; the menu is built here without going through the hub.
		TextViewerMenuActivity jokes = Robolectric.buildActivity(TextViewerMenuActivity.class, new Intent().putExtra(TextViewerMenuActivity.EXTRA_CATEGORY, "jokes")).setup().get();
		TextView languages = jokes.findViewById(R.id.TextViewTextViewerMenuLanguages);
		assertEquals(View.VISIBLE, languages.getVisibility());
		languages.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Jokes offer four languages with Deutsch at index 1; picking it rebuilds the menu with
		// four entries headed by Auto.
		assertEquals(4, dialog.getListView().getCount());
		assertEquals("Deutsch", dialog.getListView().getItemAtPosition(1));
		shadowOf(dialog).clickOnItem(1);
		LinearLayout container = jokes.findViewById(R.id.LinearLayoutTextViewerMenuContainer);
		assertEquals(4, container.getChildCount());
		assertEquals("Auto", ((TextView) container.getChildAt(0)).getText().toString());

		// quotes are in English only: no choice to make, and English is taken
		TextViewerMenuActivity quotes = Robolectric.buildActivity(TextViewerMenuActivity.class, new Intent().putExtra(TextViewerMenuActivity.EXTRA_CATEGORY, "quotes")).setup().get();
		// The language list is hidden, not removed, for a category with one language.
		assertEquals(View.INVISIBLE, quotes.findViewById(R.id.TextViewTextViewerMenuLanguages).getVisibility());
		assertEquals("en", Language.getLanguage());
		assertEquals(1, ((LinearLayout) quotes.findViewById(R.id.LinearLayoutTextViewerMenuContainer)).getChildCount());
	}

	@Test
	public void readerGoesOnWhereItStoppedAndSeesAnAdAfterTenSteps() {
		// Same intent for both readers: knowledge texts, all sub-categories, in German.
		Intent intent = new Intent().putExtra("ExtraCategory", "knowledge").putExtra("ExtraSubCategory", "all").putExtra("ExtraLanguage", "de");
		ActivityController<TextViewerDetailActivity> first = Robolectric.buildActivity(TextViewerDetailActivity.class, intent).setup();
		String shown = text(first.get());
		first.get().findViewById(R.id.ImageViewTextViewerDetailNavNext).performClick();
		String stopped = text(first.get());
		assertNotEquals(shown, stopped);
		// After one Next and a full destroy, a new reader with the same intent shows the text that
		// was first on screen.
		first.pause().stop().destroy();

		TextViewerDetailActivity again = Robolectric.buildActivity(TextViewerDetailActivity.class, intent).setup().get();
		assertEquals(shown, text(again));
		// Eight Next clicks, steps 2 to 9, with the Next in the first reader as step 1; no ad is
		// started for result yet.
		for (int step = 2; step < 10; step++) {
			again.findViewById(R.id.ImageViewTextViewerDetailNavNext).performClick();
		}
		assertNull(shadowOf(again).getNextStartedActivityForResult());
		// The tenth step, here a Prev, starts VideoAd for result with no target activity.
		again.findViewById(R.id.ImageViewTextViewerDetailNavPrev).performClick();
		Intent ad = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(VideoAd.class.getName(), ad.getComponent().getClassName());
		assertNull(ad.getStringExtra(VideoAd.EXTRA_ACTIVITY_TARGET));
	}

	// -- slide-show viewer ---------------------------------------------------

	@Test
	public void slideShowFromTheHubStepsThroughItsItems() {
		Intent intent = fromHub(3, 1);
		assertEquals(SlideShowViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("space1", intent.getStringExtra("ExtraCategory"));
		SlideShowViewerActivity viewer = Robolectric.buildActivity(SlideShowViewerActivity.class, intent).setup().get();
		WebView webView = viewer.findViewById(R.id.WebViewSlideShowViewer);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		View navigation = viewer.findViewById(R.id.LinearLayoutSlideShowViewerNav);

		String main = "https://slideshowviewer.android.adhost.example/android/content/slideshowviewer/space1/list.pl";
		// The WebViewClient callbacks are called directly; no page is really loaded.
		client.onPageStarted(webView, main, null);
		assertEquals(View.GONE, navigation.getVisibility());

		String show = "https://slideshowviewer.android.adhost.example/android/content/slideshowviewer/space1/show.pl?id=4";
		// A page of the same slide show is taken over (true) and loaded in this WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, show));
		assertEquals(show, shadowOf(webView).getLastLoadedUrl());
		client.onPageStarted(webView, show, null);
		assertEquals(View.VISIBLE, navigation.getVisibility());

		// Next appends an item index to the show page counting from 0: 1 after one Next, then -1
		// after two Prev, with no lower bound.
		viewer.findViewById(R.id.ImageViewSlideShowViewerNavNext).performClick();
		assertEquals(show + "&item=1", shadowOf(webView).getLastLoadedUrl());
		viewer.findViewById(R.id.ImageViewSlideShowViewerNavPrev).performClick();
		viewer.findViewById(R.id.ImageViewSlideShowViewerNavPrev).performClick();
		assertEquals(show + "&item=-1", shadowOf(webView).getLastLoadedUrl());
		// Back shows item 0 again, and Next goes on from there
		shadowOf(webView).pushEntryToHistory(show + "&item=0");
		shadowOf(webView).pushEntryToHistory(show + "&item=-1");
		viewer.onBackPressed();
		viewer.findViewById(R.id.ImageViewSlideShowViewerNavNext).performClick();
		assertEquals(show + "&item=1", shadowOf(webView).getLastLoadedUrl());

		// pages of another slide show or site open in the browser
		client.shouldOverrideUrlLoading(webView, "https://slideshowviewer.android.adhost.example/android/content/slideshowviewer/comic1/list.pl");
		assertEquals(Intent.ACTION_VIEW, shadowOf(viewer).getNextStartedActivity().getAction());
		// a link that no app opens is passed over
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webView, "unknown:page"));

		// An error (code -2, a failed host lookup) on the list page shows a dialog.
		client.onReceivedError(webView, -2, "host lookup", main);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
