/*
 * Interstitial activity that chooses which ad provider activity to launch before forwarding to a
 * target activity. onCreate takes one of three paths: it goes straight to the target when ads are
 * off or the network is slow, fetches a fresh comma-separated provider list from the server when
 * the last fetch is over an hour old, or else reuses the cached list. checkout is static, so
 * provider activities can call it to move on. It starts the next provider that is listed locally
 * and not blacklisted, or the target named in the saved intent, and then finishes the caller. The
 * pool, cursor, blacklist and intent are static, so they outlive a single instance.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvoro.settings.MyApplication;
import com.selvoro.talking.Options;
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

public class VideoAd extends Activity {

	public final static String	EXTRA_ACTIVITY_TARGET	= "ExtraActivityTarget";
	public final static String	EXTRA_BLACKLIST			= "ExtraBlacklist";

	private static final int	VERSION					= 1;
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	private static final long	refreshInterval			= 60l * 60l * 1000l;
	private static final boolean TEST = false;

	/**
	 * Index into providerPool of the next candidate; reset to 0 in each onCreate and advanced by
	 * getNextProvider.
	 */
	private static int			provider;
	private static ArrayList<String>	providerPool				= new ArrayList<String>();
	/**
	 * Starting at 0 makes the first isTimeExpired check true.
	 */
	private static long			timeLastConnected		= 0;
	private static String		blacklist;
	private static Intent		intent;

	private String userAgent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept statically so that checkout, when called later from other activities, can reuse
		// this intent and its extras to start the target.
		intent = getIntent();
		if (MyApplication.Ads) {
			setContentView(R.layout.videoad);
			provider = 0;
			setBlacklist();
			
			// A throwaway WebView supplies the browser user agent string that the background POST
			// sends.
			WebView webView = new WebView(this);
			WebSettings webSettings = webView.getSettings();
			userAgent = webSettings.getUserAgentString();
	
			// On a slow network, skip ads and go straight to the target; otherwise refetch only
			// when the cached list is older than refreshInterval.
			if (TEST || !isNetworkSupported()) {
				checkout(this, true);
			} else if (isTimeExpired()) {
				connect();
			} else {
				checkout(this, false);
			}
			
			setVolumeControlStream(AudioManager.STREAM_MUSIC);			
		}
		else {
			checkout(this, true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* helper */
	// false on slow mobile networks (GPRS/EDGE)
	private boolean isNetworkSupported() {
		boolean networkSupported = true;

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			// Only mobile connections are checked; with no active network the result stays true.
			if (networkInfo.getTypeName().equalsIgnoreCase("mobile")) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
					networkSupported = false;
				}
			}
		}		
		
		return networkSupported;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// time flag
	private boolean isTimeExpired() {
		// Example: fetched at time t, a check at t + 3,600,001 ms returns true. A request that
		// returns nothing leaves timeLastConnected unchanged, so the list stays expired.
		if (System.currentTimeMillis() > (timeLastConnected + refreshInterval)) {
			return true;
		}
		return false;
	}

	/* backend */
	private void setBlacklist() {
		// Wraps the list in commas so isBlacklisted matches whole names: "a,b" becomes ",a,b," and
		// contains(",b,") is true, while a name that is only a prefix of b does not match. An
		// empty list stays "" and matches nothing.
		blacklist = getIntent().getStringExtra(EXTRA_BLACKLIST) == null ? "" : getIntent().getStringExtra(EXTRA_BLACKLIST);
		if (!blacklist.equals("")) {
			if (!blacklist.startsWith(",")) {
				blacklist = "," + blacklist;
			}
			if (!blacklist.endsWith(",")) {
				blacklist += ",";
			}
		}
	}

	private static boolean isBlacklisted(String provider) {
		return blacklist.contains("," + provider + ",");
	}

	private void connect() {
		// Cleared before the request, so an empty or failed response leaves no providers and
		// checkout falls back to the target.
		providerPool.clear();
	
		DownloadFileAsync downloadFileAsync = new DownloadFileAsync();
		// doInBackground splits this query string on & and =; any pair whose value is empty or
		// contains = splits into other than two parts and is dropped.
		downloadFileAsync.execute(("version=" + VERSION + "&" + UserInfos.UserParams(this).toString()));
	}

	private void setData(String data) {
		// A failed request yields "", which keeps the pool empty and the old timestamp, so the
		// next launch retries the fetch.
		if (!data.equals("") && !TEST) {
			for (String provider : data.split(",")) {
				providerPool.add(provider);
			}
			timeLastConnected = System.currentTimeMillis();
		}
		if (!TEST) {
			checkout(this, false);
		}
	}

	public static void checkout(Activity activity, boolean targetActivity) {
		String nextProvider = getNextProvider();

		// targetActivity forces the target, and an exhausted pool leads there too. If the saved
		// intent has no target extra, nothing is started, but the caller still finishes.
		if (targetActivity || nextProvider.equals("")) {
			if (intent != null) {
				if (intent.getStringExtra(EXTRA_ACTIVITY_TARGET) != null) {
					// Reuses the incoming intent with all its extras, so values put there by the
					// caller reach the target.
					intent.setClassName(activity, intent.getStringExtra(EXTRA_ACTIVITY_TARGET));
					activity.startActivity(intent);
				}
			}
		} 
		else {
			Intent processForegroundIntent = new Intent();
			// Provider entries are activity class names, started by name within this app's own
			// package.
			processForegroundIntent.setClassName(activity, nextProvider);
			activity.startActivity(processForegroundIntent);
		}
		activity.finish();
	}

	private static boolean hasProviderLocal(String provider) {
		boolean hasProviderLocal = false;
		for (String providerList : Options.VIDEOAD_PROVIDER_LOCAL) {
			if (provider.equals(providerList)) {
				hasProviderLocal = true;
				break;
			}
		}
		return hasProviderLocal;
	}
	
	private static String getNextProvider() {
		// Walks the pool from the cursor, skipping entries that are not in
		// Options.VIDEOAD_PROVIDER_LOCAL or are blacklisted. The post-increment leaves the cursor
		// after the returned entry, so the next checkout tries the following one. Example: pool
		// [A,B,C] with A blacklisted and cursor 0 returns B and leaves the cursor at 2.
		if (TEST || provider >= providerPool.size()) {
			return "";
		}
		while (provider < providerPool.size()) {
			if (hasProviderLocal(providerPool.get(provider)) && !isBlacklisted(providerPool.get(provider))) {
				return providerPool.get(provider++);
			}
			provider++;
		}
		return "";
	}

	private final class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// 3 s to connect and 5 s per read; a timeout surfaces as an IOException, and the
				// task then returns "".
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				HttpPost httpPost = new HttpPost("https://videoad.android.adserver.example/android/ad/videoad/videoad.pl");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				String[] keyValue;
				for (String data : params[0].split("&")) {
					keyValue = data.split("=");
					if (keyValue.length == 2) {
						nameValuePairs.add(new BasicNameValuePair(keyValue[0], keyValue[1]));
					}
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				InputStream content = httpResponse.getEntity().getContent();
				BufferedInputStream in = new BufferedInputStream(content);
				ByteArrayBuffer buffer = new ByteArrayBuffer(20);
				int current;
	
				// Reads byte by byte into a growing buffer; the bytes become a String in the
				// platform default charset.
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

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so setData can start the next activity from here.
			setData(result);
		}
	}
}
