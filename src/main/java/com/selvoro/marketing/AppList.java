/*
 * Shows a server-rendered page of app listings in a full-screen WebView, and posts version, caller
 * tag, user parameters and installed own apps to the list endpoint when the activity is created.
 * Links whose URL contains the shared path stay inside the WebView. A "kaufcom:" link of the form
 * id,item logs the click in the background and opens the store page for the item. Any other link
 * is handed to an external browsable handler. A load error raises a retry/close dialog, and an Ad
 * placed in a bottom strip follows the activity's start, stop and destroy callbacks.
 */
package com.selvoro.marketing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selvoro.util.Store;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

@SuppressLint("SetJavaScriptEnabled")
public class AppList extends Activity {
	
	/**
	 * Shared path fragment that both endpoint URLs are built from. It is already lowercase, which
	 * isBaseLink relies on because it lowercases only the URL being tested.
	 */
	private static final String BASE = ".adhost.example/android/content/apps/";			
	private static final String MAIN_LINK = "https://apppreview.android" + BASE + "list.pl";
	private static final String PATH_SERVER_LOG = "https://apppreview.android" + BASE + "clicked.pl";
	
	/**
	 * Sent as the version field both when the list page is loaded and when a click is logged.
	 */
	private static final int VERSION = 1;
	
	private WebView webView;
	private String userAgent;
	private AlertDialog alertDialog;
	
	/**
	 * One-shot flag read in doUpdateVisitedHistory: while true, the next history update wipes the
	 * WebView back stack and sets the flag back to false.
	 */
	private boolean clearHistory = false;

	private Ad ad;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
        this.webView = new WebView(this);
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.webView.setBackgroundColor(Color.BLACK);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Captured so that the click-log posts in DownloadFileAsync send the same User-Agent
        // string as the WebView's own page loads.
        this.userAgent = this.webView.getSettings().getUserAgentString();
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.setWebViewClient(new MyWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient());
        
        // Only starts the load; the WebView can be attached to the layout afterwards.
        this.loadMain();
        
        frameLayout.addView(this.webView);
		
		// Bottom strip handed to Ad. It is added after the WebView, so the FrameLayout draws it on
		// top of the page.
		LinearLayout linearLayoutAd = new LinearLayout(this);
		linearLayoutAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		linearLayoutAd.setGravity(Gravity.CENTER);
		linearLayoutAd.setOrientation(LinearLayout.VERTICAL);
		frameLayout.addView(linearLayoutAd);
        
        setContentView(frameLayout);
        
        // Built once and shown from onReceivedError. Because it is not cancelable, the user must
        // pick Try again, which reloads the WebView, or Close, which finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("No network");
		builder.setMessage("Check to make sure that your device has a signal and data connection.");
		builder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				webView.reload();
			}
		});
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog = builder.create();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		// Created last because it needs the bottom strip. onStart, onStop and onDestroy all
		// dereference it, and the lifecycle guarantees onCreate has run first.
		ad = new Ad(this, linearLayoutAd);   
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Ads run only while the activity is visible: onStop stops them again.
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
		// With false, only the in-memory cache is cleared and cached files on disk are kept.
		this.webView.clearCache(false);
	}
	
	private void loadMain() {		
		// The POST body has the form version=1&call_by=<extra>&<user params>&own_apps=<list>. If
		// the CallBy extra is absent, getStringExtra returns null and string concatenation writes
		// the text "null".
		this.webView.postUrl(MAIN_LINK, EncodingUtils.getBytes("version=" + VERSION + "&call_by=" + getIntent().getStringExtra("CallBy") + "&" + UserInfos.UserParams(this).toString() + "&own_apps=" + UserInfos.getOwnAppsInstalled(this), "BASE64"));
	}
    
	/**
	 * Case-insensitive prefix match against the list endpoint, so query strings or fragments after
	 * it still match.
	 */
	boolean isMainLink(String url) {
		return url.toLowerCase(Locale.US).startsWith(MAIN_LINK.toLowerCase(Locale.US));		
	}
	
	/**
	 * Substring test, so any host or scheme whose URL contains the shared path counts as in-app
	 * content.
	 */
	boolean isBaseLink(String url) {
		return url.toLowerCase(Locale.US).contains(BASE);
	}
	
	@Override
	public void onBackPressed() {
    	// Back first walks the WebView history; the activity is left only when there is nothing to
    	// go back to.
    	if (this.webView.canGoBack()) {
    		this.webView.goBack();    		
        } else {
        	super.onBackPressed();
        }
    }
	
	/**
	 * Background POST of one click to the log endpoint. The single parameter is a query-style
	 * string, and the response body is read into a String.
	 */
	private final class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
        protected String doInBackground(String... params) {
			InputStream inputStream = null;
			BufferedInputStream bufferedInputStream = null;
			String content = "";
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);		// 3 seconds
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);				// 5 seconds
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParameters);
				defaultHttpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, AppList.this.userAgent);
				HttpPost httpPost = new HttpPost(PATH_SERVER_LOG);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// Only pairs that split into exactly two parts are sent. For "a=1&b=&c=x=y", only
				// a=1 is kept: "b=" splits to one part and "c=x=y" to three. UrlEncodedFormEntity
				// then encodes each value again.
				String[] ss = params[0].split("&");
				for(String s: ss) {
				    String[] t = s.split("=");
				    if (t.length == 2)
				    	nameValuePairs.add(new BasicNameValuePair(t[0], t[1]));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
				inputStream = httpResponse.getEntity().getContent();
				// Starts at 20 bytes and grows as the body is copied one byte at a time through
				// the buffered stream.
				ByteArrayBuffer baf = new ByteArrayBuffer(20);
				bufferedInputStream = new BufferedInputStream(inputStream);
				int current = 0;
				while ((current = bufferedInputStream.read()) != -1)
					baf.append((byte) current);
				bufferedInputStream.close();
				inputStream.close();
				// Decoded with the platform default charset.
				content = new String(baf.toByteArray());
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
			// Stays "" if any caught exception interrupts the request or the read.
			return content;
		}
    }
	
	private class MyWebViewClient extends WebViewClient {
        
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {			
			// shouldOverrideUrlLoading always returns true, so the WebView never navigates by
			// itself, and in-app pages load only through this explicit loadUrl.
			if (isBaseLink(url)) {
				AppList.this.webView.loadUrl(url);
				
            } else {
            	if (url.startsWith("kaufcom:")) {
            		// For "kaufcom:42,abc" the split yields ["42","abc"], which are sent as
            		// object_id=42 and item=abc.
            		String[] param = url.substring("kaufcom:".length()).split(",");
            		// Any other number of comma-separated parts makes the link do nothing.
            		if (param.length == 2) {
                		String item = "";
                		try {
                			// If encoding fails, item stays "" and the click is still logged.
                			item = URLEncoder.encode(param[1], Charset.defaultCharset().name());
            			} catch (UnsupportedEncodingException e) {
            			}
                    	// The log request is fired without waiting, and the store page opens
                    	// immediately after it.
                    	new DownloadFileAsync().execute("version=" + VERSION + "&object_id=" + param[0] + "&item=" + item + "&" + UserInfos.UserParams(AppList.this).toString() + "&own_apps=" + UserInfos.getOwnAppsInstalled(AppList.this));
                    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Store.getProductLink(param[1], "AppPreview")));
                    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					AppList.this.startActivity(intent);
            		}
            	
            	} else {
            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            		// Restricts the intent to handlers that accept browsable links. If none
            		// exists, the ActivityNotFoundException is swallowed and the tap does nothing.
            		intent.addCategory(Intent.CATEGORY_BROWSABLE);
            		try {
            			AppList.this.startActivity(intent);
            		} catch (ActivityNotFoundException e) {
            		}
            	}            	
            }
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view,url);
        }
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			// Runs after the superclass has recorded the new entry, so clearHistory removes
			// everything before the page just loaded.
			if (AppList.this.clearHistory) {
				AppList.this.clearHistory = !AppList.this.clearHistory;
				AppList.this.webView.clearHistory();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Try again in the dialog calls reload on the same WebView.
			AppList.this.alertDialog.show();
		}
    }
}
