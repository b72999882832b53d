/*
 * Shows a web banner in a JavaScript-enabled WebView that is added, hidden, to the given layout.
 * The request URL is built from the app name reduced to lowercase letters and digits, the user
 * parameters and a timestamp. Page finish and error events go through setLayout, which shows or
 * hides the view and reports once per start. Links whose host begins with the app-name label stay
 * in the view, and all other links open through ACTION_VIEW.
 */
package com.selvoro.marketing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.util.Locale;

public class Adshandy {
	
	private String appNameUrl;
	private String paramUrl;
	
	private WebView webView;
	
	private Ad.OnAdListener onAdListener;
	
	private boolean adAvailable = false;
	private boolean runLoad;
	
	private Activity activity;
	
	Adshandy(Activity activity, LinearLayout linearLayout) {
		this.activity = activity;
		
		paramUrl = UserInfos.UserParams(activity).toString();
		
		// Get the app name
		appNameUrl = activity.getString(R.string.app_name).toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
		
		webView = new WebView(activity);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new LinkWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ApiLevel11AndHigher.setWebView(webView);
		}
		webView.setVisibility(View.GONE);
		
		linearLayout.addView(webView);
	}
	
	private class LinkWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The trailing dot in the prefix means only hosts whose first label is exactly the app
			// name stay inside the view.
			if (!url.startsWith("https://" + appNameUrl + ".")) {
				// If no installed app can open the link, the tap is silently ignored.
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
    		} else {
    			view.loadUrl(url);
    		}
    		// Returning true stops the WebView's own navigation; in-app links are loaded
    		// explicitly above.
    		return true;
    	}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			setLayout(false);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// A URL containing noad.html counts as no ad, which makes Ad fall back to AdMob.
			if (url.contains("noad.html")) {
				setLayout(false);
			} else {
				setLayout(true);
			}
		}
	}
	
	void start() {
		stop();
		
		adAvailable = false;
		runLoad = true;
		
		// The timestamp makes every request URL different.
		webView.loadUrl("https://" + appNameUrl + ".android.adserver.example/android/ad/talking/ad_top.pl?" + paramUrl + "&" + System.currentTimeMillis());
	}
	
	void stop() {
		runLoad = false;
		
		webView.setVisibility(View.GONE);
		webView.stopLoading();
	}
	
	void destroy(boolean purgeHistory) {
		// Cache files are cleared only on request; clearCache(true) also removes them from disk.
		if (purgeHistory) {
			webView.clearCache(purgeHistory);
		}
	}
	
	/**
	 * After an error, a later onPageFinished for the same load is ignored because runLoad is
	 * already false.
	 */
	private void setLayout(boolean available) {
		if (runLoad) {
			runLoad = false;
			adAvailable = available;
			
			if (adAvailable) {
				webView.setVisibility(View.VISIBLE);
			} else {
				webView.setVisibility(View.GONE);
			}
			
			if (onAdListener != null) {
				onAdListener.isAdAvailable(adAvailable);
			}
		}
	}
	
	boolean isAdAvailable() {
		return adAvailable;
	}
	
	void setOnAdshandyListener(Ad.OnAdListener onAdListener) {
		this.onAdListener = onAdListener;
	}
	
	@SuppressLint("NewApi")
	private static final class ApiLevel11AndHigher {
		/**
		 * Reached only when the SDK level is HONEYCOMB or higher, the level where setLayerType
		 * exists.
		 */
		static void setWebView(WebView browser) {
			browser.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

}
