/*
 * Builds the key=value parameter string describing the app, its build and the device. It also
 * lists the installed packages that share a package prefix. Every value passes through append,
 * which keeps the string splittable.
 */
package com.selvoro.marketing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selvoro.settings.MyApplication;
import com.selvoro.talking.Options;

import java.util.List;
import java.util.Locale;

/**
 * The user's parameters, sent along with every ad and content request as "key=value&...".
 * Callers split them again on '&' and '=', so no value holds either.
 */
public class UserInfos {

	public static StringBuilder UserParams(Context context) {
		StringBuilder params = new StringBuilder();
		int versionCode = 0;
		try {
			// Stays 0 if the package cannot be found.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		append(params, "app_id", context.getPackageName());
		append(params, "app_version", String.valueOf(versionCode));
		append(params, "game_id", String.valueOf(Options.GAME_ID));
		append(params, "store", MyApplication.store.name().toLowerCase(Locale.US));
		append(params, "app_type", MyApplication.type.name().toLowerCase(Locale.US));
		append(params, "language", Locale.getDefault().getLanguage());
		append(params, "country", Locale.getDefault().getCountry());
		append(params, "sdk", String.valueOf(Build.VERSION.SDK_INT));
		append(params, "model", Build.MODEL);
		return params;
	}

	// this maker's installed packages, as Postad lists them
	public static String getOwnAppsInstalled(Context context) {
		StringBuilder ownAppsInstalled = new StringBuilder();
		List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo app : apps) {
			// Each matching name is followed by '|', so a non-empty result ends in '|' and no
			// match gives "".
			if (app.packageName.startsWith("com.selvoro.")) {
				ownAppsInstalled.append(app.packageName + "|");
			}
		}
		return ownAppsInstalled.toString();
	}

	private static void append(StringBuilder params, String key, String value) {
		// Puts "&" between pairs, never before the first.
		if (params.length() > 0) {
			params.append("&");
		}
		// A null value becomes empty. Each character other than a letter, digit, '.', '_' or '-'
		// becomes '_', so "A B&C" is sent as "A_B_C".
		params.append(key).append("=").append(value == null ? "" : value.replaceAll("[^A-Za-z0-9._-]", "_"));
	}
}
