package com.selvoro.util;

import com.selvoro.settings.MyApplication;

/**
 * Links to the store page of a package, in the store the app was built for.
 */
public class Store {

	public static String getProductLink(String packageName, String source) {
		switch (MyApplication.store) {
		case AMAZON:
			return "amzn://apps/android?p=" + packageName;
		case SAMSUNG:
			return "samsungapps://ProductDetail/" + packageName;
		default:
			// The '=' is written as %3D so the referrer stays one query value; source is appended
			// as given.
			return "market://details?id=" + packageName + "&referrer=utm_source%3D" + source;
		}
	}
}
