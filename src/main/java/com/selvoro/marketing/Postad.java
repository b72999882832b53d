/*
 * Shows a full-screen promotional image that is downloaded on start and lets the user follow it or
 * dismiss it. onCreate starts DownloadFileAsync. The task POSTs the user parameters plus a list of
 * installed sibling packages, decodes the response into bitmap, and records the last path segment
 * of the final request URI as redirectId. finishDownload then either shows the image or closes
 * with RESULT_CANCELED. A 4-second timer started in onStart races the download and closes the
 * screen if no image is showing by then. Clicks do nothing until isImageShowing is set.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selvoro.talking.talkingprincessfarmvillage.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class Postad extends Activity implements View.OnClickListener {
    
    public final static int ACTIVITY_POSTAD = 1;

    private final static String URL_IMAGE = "https://title.android.adnetwork.example/android/ad/postad/postad.pl";
    private final static String URL_REDIRECT = "https://title.android.adnetwork.example/android/ad/postad/redirect.pl";

    private ImageView imageView;
    /**
     * Written by the background task and read on the UI thread; it stays null when the download or
     * decode fails.
     */
    private Bitmap bitmap;
    private String userAgent = "";
    /**
     * Last path segment of the URI the image request ended on, sent back with the redirect request
     * when the user accepts.
     */
    private String redirectId = "";
    private Handler handler = new Handler();
    private Timer timer;
    private boolean isImageShowing = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.postad);
	findViewById(R.id.ViewPostadIdle).setOnClickListener(this);
	findViewById(R.id.ViewPostadYes).setOnClickListener(this);
	findViewById(R.id.ViewPostadNo).setOnClickListener(this);
	imageView = (ImageView) findViewById(R.id.ImageViewPostad);
	// A throwaway WebView supplies the device's browser user-agent string for the HTTP client.
	userAgent = new WebView(this).getSettings().getUserAgentString();
	// Downloading
	new DownloadFileAsync().execute(URL_IMAGE, UserInfos.UserParams(this).toString());
    }

    @Override
    protected void onStart() {
	super.onStart();
	// onStop cancels the timer, so each return to the foreground before an image appears starts a
	// fresh 4-second window.
	if (!isImageShowing) {
	    startTimeout();
	}
    }

    @Override
    protected void onStop() {
	super.onStop();
	stopTimeout();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    private void startTimeout() {
	timer = new Timer();
	timer.schedule(new TimerTask() {
	    @Override
	    public void run() {
		// The TimerTask runs on the Timer's own thread, so the close is posted to the Handler
		// created with the activity. The flag is checked again there because the image may have
		// arrived in the meantime.
		handler.post(new Runnable() {
		    @Override
		    public void run() {
			if (!isImageShowing) {
			    setResult(RESULT_CANCELED);
			    finish();
			}
		    }
		});
	    }
	}, 4000);
    }

    private void stopTimeout() {
	if (timer != null) {
	    timer.cancel();
	    timer = null;
	}
    }

    private void finishDownload() {
	// Any swallowed exception or an undecodable response leaves bitmap null, which closes the
	// screen at once.
	if (bitmap != null) {
	    isImageShowing = true;
	    imageView.setImageBitmap(bitmap);
	    setResult(RESULT_OK);
	} else {
	    setResult(RESULT_CANCELED);
	    finish();
	}
    }

    @Override
    public void onBackPressed() {
	if (bitmap != null) {
	    setResult(RESULT_OK);
	} else {
	    setResult(RESULT_CANCELED);
	}
	super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
	if (isImageShowing) {
	    // Every registered view except "No", including the idle area, opens the redirect page;
	    // "No" only closes.
	    if (view.getId() != R.id.ViewPostadNo) {
		String redirectIdEncoded = "";
		try {
		    // If encoding fails, the redirect is sent with an empty redirect_id.
		    redirectIdEncoded = URLEncoder.encode(redirectId, Charset.defaultCharset().name());
		} catch (final UnsupportedEncodingException e) {
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_REDIRECT +"?redirect_id="+ redirectIdEncoded +"&"+ UserInfos.UserParams(this))));
	    }
	    finish();
	}
    }

    private String getAppsInstalled() {
	final StringBuilder ownAppsInstalled = new StringBuilder();
	final List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
	for (final ApplicationInfo app : apps) {
	    // Builds a pipe-terminated list such as "a.b.x|a.b.y|", or an empty string when no package
	    // matches the prefix.
	    if (app.packageName.startsWith("com.selvoro.")) {
		ownAppsInstalled.append(app.packageName +"|");
	    }
	}
	return ownAppsInstalled.toString();
    }

    private class DownloadFileAsync extends AsyncTask<String, String, String> {
	@Override
	protected String doInBackground(final String... values) {
	    try {
		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		final DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParams);
		defaultHttpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		final HttpPost httpPost = new HttpPost(values[0]);
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// Only pieces with exactly one '=' and text on both sides become fields: "a=1&b=&c=2=3"
		// yields only a=1. The capacity of 2 is just an initial size.
		final String[] parameter = values[1].split("&");
		for (final String element : parameter) {
		    final String[] keyValue = element.split("=");
		    if (keyValue.length == 2) {
			nameValuePairs.add(new BasicNameValuePair(keyValue[0], keyValue[1]));
		    }
		}
		nameValuePairs.add(new BasicNameValuePair("own_apps", getAppsInstalled()));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		final HttpContext httpContext = new BasicHttpContext();
		final HttpResponse httpResponse = defaultHttpClient.execute(httpPost, httpContext);
		// The context holds the request and host as last executed, so a relative request URI is
		// prefixed with the host to form a full URI.
		final HttpUriRequest currentReq = (HttpUriRequest) httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);
		final HttpHost currentHost = (HttpHost) httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		String redirectUri;
		if (currentReq.getURI().isAbsolute()) {
		    redirectUri = currentReq.getURI().toString();
		} else {
		    redirectUri = currentHost.toURI() + currentReq.getURI();
		}
		if (redirectUri != null && !redirectUri.equals("")) {
		    redirectId = redirectUri;
		    // For example, ".../postad/abc123" gives "abc123". A query string after the last slash
		    // stays in the id.
		    if (redirectId.contains("/")) {
			redirectId = redirectId.substring(redirectId.lastIndexOf("/")+1);
		    }
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		// inScaled=false keeps the image at its downloaded pixel size, and RGB_565 uses 2 bytes
		// per pixel with no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		final InputStream inputStream = httpResponse.getEntity().getContent();
		bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		inputStream.close();
	    } catch (final UnsupportedEncodingException e) {
	    } catch (final ClientProtocolException e) {
	    } catch (final IllegalStateException | IOException e) {
	    }
	    return null;
	}
	@Override
	protected void onPostExecute(final String unused) {
	    // Skips the result if the timeout or back key has already closed the activity.
	    if (!Postad.this.isFinishing()) {
		finishDownload();
	    }
	}
    }
}
