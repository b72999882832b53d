/*
 * Binds an ImageView to one app's package: start() shows that app's icon and makes the view
 * clickable, or reports through the callback that the app is missing. Clicks go to the registered
 * OnShareContent listener, which can then call startActivity with a content Uri and MIME type.
 * startActivity sends an ACTION_SEND intent straight to the first activity of that same package
 * that can handle it. Set the listener before start() to hear about a missing app.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import java.util.List;

public class ShareContent implements OnClickListener {

	/**
	 * Package names that can be passed as the app argument; MIMETYPE_JPEG fits the mimeType
	 * argument of startActivity.
	 */
	public final static String FACEBOOK = "com.facebook.katana";
	public final static String WHATSAPP = "com.whatsapp";
	public final static String MIMETYPE_JPEG = "image/jpeg";
	
	private OnShareContent onShareContent;
	private Activity activity;
	private ImageView imageView;
	private String app;
	
	public ShareContent(Activity activity, ImageView imageView, String app) {
		this.activity = activity;
		this.imageView = imageView;
		this.app = app;
		
	}
	
	public void start() {
		PackageManager packageManager = activity.getPackageManager();
		try {
			// getApplicationIcon throws NameNotFoundException when the package is not installed,
			// which is how a missing app is detected; in that case the click listener is never
			// set.
			imageView.setImageDrawable(packageManager.getApplicationIcon(app));
		}
		catch (NameNotFoundException e) {
			if (onShareContent != null) {
				onShareContent.onAppNotInstalled(app, imageView);
			}
			return;
		}
		imageView.setOnClickListener(this);

	}

	public void startActivity(Uri path, String mimeType) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType(mimeType);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
		PackageManager packageManager = activity.getPackageManager(); 
		// Lists the activities that accept an ACTION_SEND of this type; the loop below narrows
		// them to the app package.
		final List<ResolveInfo> matches = packageManager.queryIntentActivities(sharingIntent, PackageManager.GET_INTENT_FILTERS);
		for (final ResolveInfo info : matches) {
			final ActivityInfo activityInfo = info.activityInfo;
			// Matches on the package name; only the first matching activity is launched, and none
			// means nothing happens.
			if (activityInfo != null && activityInfo.packageName.equals(app)) {
				final ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
				// Naming the component makes the intent explicit, so the system launches that
				// exact activity instead of resolving among all matches.
				sharingIntent.setComponent(componentName);
				activity.startActivity(sharingIntent);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (onShareContent != null) {
			onShareContent.onShareContentClick(this, v);
		}		
	}
	
	public void setOnShareContent(OnShareContent onShareContent) {
		this.onShareContent = onShareContent;
	}
	
	/**
	 * onAppNotInstalled is called from start() when the package is missing; onShareContentClick is
	 * called with this instance on each click on the icon.
	 */
	public interface OnShareContent {
		public void onAppNotInstalled(String app, ImageView imageView);
		public void onShareContentClick(ShareContent shareContent, View v);
	}

}
