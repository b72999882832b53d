/*
 * Shows a web-based slideshow in a WebView. On start it posts the screen size and user parameters
 * to the category's main link. The WebViewClient keeps the category's base links inside the view
 * and hands any other link to an ACTION_VIEW intent. It hides the Prev/Menu/Next bar on the main
 * page and shows it on any other page. Prev and Next rewrite the item number in the current URL.
 * Menu reposts the main page and sets clearHistory, so the next history update empties the back
 * stack. The ad runs only while the activity is started, and a load error opens a dialog offering
 * retry or exit.
 */
package com.selvoro.inapp.slideshowviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.selvoro.marketing.Ad;
import com.selvoro.marketing.UserInfos;
import com.selvoro.talking.talkingprincessfarmvillage.R;

import org.apache.http.util.EncodingUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlideShowViewerActivity extends Activity implements View.OnClickListener{

	/**
	 * Sent as the "version" field of the main-page POST body.
	 */
	private static final int VERSION = 1;
	
	private WebView webView;
	private DisplayMetrics displayMetrics;
	/**
	 * Built from the "ExtraCategory" intent extra; it supplies the main link and decides which
	 * URLs count as main or base links.
	 */
	private Category category;
	private Ad ad;
	private LinearLayout linearLayoutNavigation;
	private AlertDialog alertDialog;
	
	/**
	 * One-shot flag: set by Menu, then cleared by the next doUpdateVisitedHistory, which also
	 * wipes the WebView history at that moment.
	 */
	private boolean clearHistory = false;
	/**
	 * Overwritten from the current URL on every navigation click, so it holds no state between
	 * clicks.
	 */
	private int item = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.slideshowviewer);
		
		linearLayoutNavigation = (LinearLayout) findViewById(R.id.LinearLayoutSlideShowViewerNav);
		
		findViewById(R.id.ImageViewSlideShowViewerNavPrev).setOnClickListener(this);
		findViewById(R.id.ImageViewSlideShowViewerNavMenu).setOnClickListener(this);
		findViewById(R.id.ImageViewSlideShowViewerNavNext).setOnClickListener(this);
        
		displayMetrics = new DisplayMetrics();
		// Must be filled before loadMain, whose POST body reads widthPixels, heightPixels and
		// density.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
		category = new Category(getIntent().getStringExtra("ExtraCategory"));
  
        webView = (WebView) findViewById(R.id.WebViewSlideShowViewer);
        webView.setBackgroundColor(Color.BLACK);
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new MyWebViewClient());
        
       	// The dialog is created below this call; WebViewClient callbacks arrive on the main
       	// thread, so onReceivedError cannot run before onCreate returns.
       	loadMain();
       	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose between retrying and leaving.
        builder.setCancelable(false);
		builder.setTitle(R.string.slideshowviewer_dialog_error_title);
		builder.setMessage(R.string.slideshowviewer_dialog_error_text);
		builder.setPositiveButton(R.string.slideshowviewer_dialog_btn_positive, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// Retry reloads the page that failed.
				webView.reload();
			}	
		});
		builder.setNegativeButton(R.string.slideshowviewer_dialog_btn_negative, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}	
		});
		alertDialog = builder.create();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutSlideShowViewerAd));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ad.start(Ad.DELAY_DEFAULT);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ad.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ad.destroy(false);
		// With false, only the in-memory cache is cleared; disk cache files stay.
		webView.clearCache(false);
	}

	private void loadMain(){
		// Example body: "version=1&width=1080&height=1920&density=3.0&" followed by the user
		// parameters.
		String postData = 	"version=" + VERSION + 
							"&width=" + displayMetrics.widthPixels +
							"&height=" + displayMetrics.heightPixels +
							"&density=" + displayMetrics.density + "&" + 
							UserInfos.UserParams(this).toString();
		webView.postUrl(category.getMainLink(), EncodingUtils.getBytes(postData, "BASE64"));
	}
	
	private void showNavigation(boolean isShow){
		// Switches only between GONE and VISIBLE; GONE also releases the bar's layout space.
		if(isShow && linearLayoutNavigation.getVisibility() == View.GONE){
			linearLayoutNavigation.setVisibility(View.VISIBLE);
		}else if(!isShow && linearLayoutNavigation.getVisibility() == View.VISIBLE){
			linearLayoutNavigation.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		  // Back first steps through WebView history and leaves the activity only when none is
		  // left.
		  if(webView.canGoBack()){
			  webView.goBack();
		  }else{
		  	  super.onBackPressed();
		  }
	  }

	private class MyWebViewClient extends WebViewClient{
	    
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading on its own: base links are loaded
			// here, others go to an external app, and a link with no app to handle it is dropped.
			if(category.isBaseLink(url)){
				webView.loadUrl(url);
			}else{
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
			}
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The bar is hidden on the main page because Prev/Next only make sense on slide pages.
			if(category.isMainLink(url)){
				showNavigation(false);
			}else{
				showNavigation(true);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			// The flag is reset before clearing, so only the first history update after Menu wipes
			// history, and Back from the main page then leaves the activity.
			if(clearHistory){
				clearHistory = !clearHistory;
				webView.clearHistory();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// Any load error opens the retry/exit dialog.
			alertDialog.show();
		}
	}

	/**
	 * Prev and Next move item by one from the "&item=N" of the current URL (0 without one) and then
	 * either rewrite or append it. Item can go below zero, and the optional minus in the pattern
	 * matches that. Example: "...&item=2" becomes "...&item=1" on Prev.
	 */
	@Override
	public void onClick(View v) {
		String url = webView.getUrl();
		Matcher matcher = Pattern.compile("&item=(-?[0-9]+)").matcher(url);
		item = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
		switch (v.getId()) {
		case R.id.ImageViewSlideShowViewerNavPrev:
			item--;
			if(url.contains("&item=")){
				url = url.replaceFirst("&item=-?[0-9]+", "&item=" + item);
			}else{
				url += "&item=" + item;
			}
			webView.loadUrl(url);
			break;
			
		case R.id.ImageViewSlideShowViewerNavMenu:
			// Menu ignores the parsed item and flags history for clearing before the main page is
			// posted again.
			item = 0;
			clearHistory = true;
			loadMain();
			break;
			
		case R.id.ImageViewSlideShowViewerNavNext:
			item++;
			if(url.contains("&item=")){
				url = url.replaceFirst("&item=-?[0-9]+", "&item=" + item);
			}else{
				url += "&item=" + item;
			}
			webView.loadUrl(url);
			break;
		}
	}
}
