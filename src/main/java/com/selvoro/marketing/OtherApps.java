/*
 * Fills a set of WebViews with cross-promotion pages from a host derived from the app's name, and
 * keeps navigation within that host inside the views. Any other link goes to an external viewer.
 * The constructor does all the loading, and LinkWebViewClient handles clicks and load errors for
 * each view.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.util.Locale;

public class OtherApps {
	
	private Activity activity;
	private String appNameUrl;

	public OtherApps(Activity activity, WebView[] webViews) {
		this.activity = activity;
		// Lowercases the app name and drops every character outside a-z and 0-9, so "My App 2!"
		// becomes "myapp2", which is used as the host's first label.
		appNameUrl = activity.getString(R.string.app_name).toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
		String params = UserInfos.UserParams(activity).toString();
		for(int i = 0; i < webViews.length; i++) {
			webViews[i].setBackgroundColor(Color.BLACK);
			webViews[i].setWebViewClient(new LinkWebViewClient());
			webViews[i].getSettings().setJavaScriptEnabled(true);
			if(i == 0) {
				// Only the first view gets the combined page with ad_show=all; every later view
				// loads the app's own default page.
				webViews[i].loadUrl("https://"+ appNameUrl +".android.adnetwork.example/android/ad_inside.pl?"+ params +"&ad_show=all");
			} else {
				webViews[i].loadUrl("https://"+ appNameUrl +".android.adnetwork.example/android/marketing/"+ appNameUrl +"/default.pl?"+ params);
			}
		}
	}
	
	private class LinkWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
			// Links on the app's own host reload in the same view. Other links open through an
			// ACTION_VIEW intent, and nothing happens if no app can handle it. Returning true
			// stops the WebView from also navigating on its own.
			if(!url.startsWith("https://"+ appNameUrl +".")) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
			} else {
				webView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
		    // On failure, the first start view is hidden, the second shows a black page with the
		    // no-connection text, and views with any other id are left as they are.
		    switch(webView.getId()) {
				case R.id.WebViewAdStart1:
					webView.setVisibility(View.GONE);
					break;
				case R.id.WebViewAdStart2:
					webView.loadDataWithBaseURL(null, "<html><body bgcolor='#000000'><div style=\"text-align:center;\"><br><font color='#FFFFFF'>"+ activity.getString(R.string.no_conn) +"</font></div></body></html>", "text/html", "utf-8", null);
					webView.setVerticalScrollBarEnabled(false);
					webView.setHorizontalScrollBarEnabled(false);
					break;
		    }
		}
		
	}
}
