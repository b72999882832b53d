/*
 * Fills an ImageView with a promo image fetched from a server and opens a redirect page when the
 * image is tapped. start schedules, after the given delay, a POST of caller tag, user parameters
 * and own apps to the image endpoint. The background task decodes the response as a bitmap and
 * stores the last path segment of the URL finally requested as the redirect id. finishDownload
 * then makes the image clickable, or shows a local placeholder with clicks removed. stop cancels
 * the pending timer and a running download, while bitmap and redirectId keep their values between
 * runs.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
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

public class AppSpot implements View.OnClickListener{
	
	/**
	 * Delays in milliseconds, passed to start and on to Timer.schedule.
	 */
	public static final long DELAY_NONE = 0;
	public static final long DELAY_DEFAULT = 500;
	
	private static final String URL_IMAGE = "https://appspot.android.adhost.example/android/ad/appspot/appspot.pl";
	private static final String URL_REDIRECT = "https://appspot.android.adhost.example/android/ad/appspot/redirect.pl";
	
	private Activity activity;
	private String userAgent = "";
	
	private String callby;
	
	private ImageView imageView;
	
	private Bitmap bitmap;
	private String redirectId = "";
	
	private Timer timer;
	
	private DownloadFileAsync downloadFileAsync;
	
	/**
	 * Bound to the thread that constructs AppSpot, and used to move timer callbacks back onto that
	 * thread.
	 */
	private Handler handler = new Handler();
	
	public AppSpot(Activity activity, ImageView imageView, String callby) {
		this.activity = activity;
		this.imageView = imageView;
		this.callby = callby;
		// Created only to read the default User-Agent string for the HTTP requests.
		WebView webView = new WebView(this.activity);
		this.userAgent = webView.getSettings().getUserAgentString();
	}
	
	public void start(long delay) {
		// Each call creates a new Timer and overwrites the field, so stop cancels only the most
		// recently started one.
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the AsyncTask is created and
				// executed through the handler instead.
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloadFileAsync = new DownloadFileAsync();
						downloadFileAsync.execute(URL_IMAGE, "call_by=" + callby + "&" + UserInfos.UserParams(activity).toString() + "&own_apps=" + UserInfos.getOwnAppsInstalled(activity));
					}
				});
			}
		}, delay);		
	}
	
	public void stop() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		// Only a task in the RUNNING state is cancelled; once cancelled, AsyncTask skips
		// onPostExecute, so the image is not updated.
		if (this.downloadFileAsync != null && this.downloadFileAsync.getStatus() == AsyncTask.Status.RUNNING) {
			this.downloadFileAsync.cancel(true);
		}
	}
	
	private class DownloadFileAsync extends AsyncTask<String, String, String> {
		
		@Override
        protected String doInBackground(String... params) {                        
            InputStream inputStream = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);		// 3 seconds
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);				// 5 seconds
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, AppSpot.this.userAgent);
				HttpPost httpPost = new HttpPost(params[0]);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
				// Same rule as elsewhere: a pair is kept only when it splits on "=" into exactly
				// two parts.
				String[] ss = params[1].split("&");
				for(String s: ss) {
					String[] t = s.split("=");
					if (t.length == 2)
						nameValuePair.add(new BasicNameValuePair(t[0], t[1]));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
				// The context records the last request and target host after the client has
				// followed any redirects.
				HttpContext httpContext = new BasicHttpContext();
				HttpResponse httpResponse = httpClient.execute(httpPost, httpContext);

	            // The redirect id is the last path segment of the URL finally requested
	            HttpUriRequest currentReq = (HttpUriRequest) httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);
	    	    HttpHost currentHost = (HttpHost) httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
	    	    String currentUrl;				
	            if (currentReq.getURI().isAbsolute()) {
	                currentUrl = currentReq.getURI().toString();
	            } else {
	                // A relative request URI is prefixed with the target host so that the
	                // last-segment search sees a full URL.
	                currentUrl = currentHost.toURI() + currentReq.getURI();
	            }
	            
	            // The previous redirectId is kept if no URL is found. The segment includes any
	            // query, so a final URL ending in /p/abc?x=1 gives "abc?x=1".
	            if (currentUrl != null && !currentUrl.equals("")) {
		            AppSpot.this.redirectId = currentUrl;
		            if (AppSpot.this.redirectId.contains("/"))
		            	AppSpot.this.redirectId = AppSpot.this.redirectId.substring(AppSpot.this.redirectId.lastIndexOf("/") + 1);
	            }
	            
				inputStream = httpResponse.getEntity().getContent();			
				// decodeStream yields null for data that is not an image, which leads
				// finishDownload to show the placeholder. If an exception occurs earlier, the
				// bitmap from an earlier run is kept.
				AppSpot.this.bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}			
			return null;
		}

        @Override
        protected void onPostExecute(String result) {
            finishDownload();
        }
    }
	
	private void finishDownload() {
		// Views of a finishing activity are left untouched.
		if (!this.activity.isFinishing()) {
			if (this.bitmap != null) {
				this.imageView.setImageBitmap(this.bitmap);
				this.imageView.setOnClickListener(this);						
			} else {
				this.imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.all_clear));
				this.imageView.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onClick(View view) {
		String encodedRedirectId = "";
		try {
			// If encoding fails, the redirect id is sent as an empty value.
			encodedRedirectId = URLEncoder.encode(this.redirectId, Charset.defaultCharset().name());
		} catch (UnsupportedEncodingException e) {
		}
		// The trailing time in milliseconds is appended as a bare token with no name, so each
		// opened URL differs.
		this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_REDIRECT + "?redirect_id=" + encodedRedirectId + "&call_by=" + callby + "&" + UserInfos.UserParams(this.activity) + "&" + System.currentTimeMillis())));
	}
}
