/*
 * Shows a server-rendered video list in a WebView and turns taps on list entries into a video
 * flow. onCreate posts the version and user data to the list URL. Links under the same server
 * prefix load in place. A URL of the form target,video,id logs the click with a background POST
 * and starts VideoAd, which runs the providers and then opens VideoListVideo with the target and
 * video. An Ad object follows the activity's lifecycle, and a page load error closes the screen.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

public class VideoList extends Activity {

	private static final String	PATH_SERVER_DATA		= "https://videolist.android.adserver.example/android/ad/videolist/default.pl";
	private static final String	PATH_SERVER_LOG			= "https://videolist.android.adserver.example/android/ad/videolist/clicked.pl";
	private static final int	VERSION					= 1;

	private WebView				webView;
	private String				userAgent;
	private Ad		ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);

		webView = (WebView) findViewById(R.id.WebViewVideoList);
		webView.getSettings().setJavaScriptEnabled(true);
		userAgent = webView.getSettings().getUserAgentString();
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new MyWebViewClient());

		byte[] postData = EncodingUtils.getBytes(("version=" + VideoList.VERSION + "&" + UserInfos.UserParams(this).toString() + "&own_apps=" + UserInfos.getOwnAppsInstalled(this)), "BASE64");
		webView.postUrl(PATH_SERVER_DATA, postData);
		
		// Created after the page request; onStart, onStop and onDestroy drive it.
		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutVideoListAd));
	}

	@Override
	protected void onStart() {
		super.onStart();
		ad.start(Ad.DELAY_NONE);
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
		// clearCache(false) clears only the in-memory cache and leaves disk files.
		webView.clearCache(false);
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView history, then leaves the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String select = PATH_SERVER_DATA.substring(0, (PATH_SERVER_DATA.indexOf(".") + 1));
			if (url.startsWith(select)) {
				view.loadUrl(url);
				return true;
			}
			else if (url.contains(",")) {
				String[] param = url.split(",");
				if (param.length == 3) {
					DownloadFileAsync downloadFileAsync = new DownloadFileAsync();
					// Logs the click in the background with the same user fields as the list
					// request, plus video_id.
					downloadFileAsync.execute(("version=" + VERSION + "&video_id=" + param[2] + "&" + UserInfos.UserParams(VideoList.this).toString() + "&own_apps=" + UserInfos.getOwnAppsInstalled(VideoList.this)));
					
					Intent intent = new Intent(VideoList.this, VideoAd.class);
					// VideoAd forwards its incoming intent to VideoListVideo, so the video and
					// target extras set here reach that activity; the blacklist keeps the Kaufcom
					// class out of the provider chain.
					intent.putExtra(VideoAd.EXTRA_ACTIVITY_TARGET, VideoListVideo.class.getName());
					intent.putExtra(VideoAd.EXTRA_BLACKLIST, Kaufcom.class.getName());
					intent.putExtra(VideoListVideo.EXTRA_VIDEO, param[1]);
					intent.putExtra(VideoListVideo.EXTRA_TARGET, param[0]);
					startActivity(intent);
				}
			}
			// Returning true for every URL stops the WebView from loading it on its own.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error hides the view and closes the screen.
			view.setVisibility(View.GONE);
			finish();
		}
	}

	private final class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				// Read from the WebView settings on the main thread in onCreate.
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				HttpPost httpPost = new HttpPost(PATH_SERVER_LOG);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				String[] keyValue;
				// Same parsing as in VideoAd: only pairs with exactly one = are sent, form-encoded
				// in UTF-8.
				for (String data : params[0].split("&")) {
					keyValue = data.split("=");
					if (keyValue.length == 2) {
						nameValuePairs.add(new BasicNameValuePair(keyValue[0], keyValue[1]));
					}
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				InputStream content = response.getEntity().getContent();
				BufferedInputStream in = new BufferedInputStream(content);
				ByteArrayBuffer buffer = new ByteArrayBuffer(20);
				int current;
				while ((current = in.read()) != -1) {
					buffer.append((byte) current);
				}
				in.close();
				content.close();
				return new String(buffer.toByteArray());
			} catch (UnsupportedEncodingException e) {
				return "";
			} catch (ClientProtocolException e) {
				return "";
			} catch (IllegalStateException e) {
				return "";
			} catch (IOException e) {
				return "";
			}
		}
	}
}
