/*
 * Reads the package name once at application start and sets the shared static store, type and Ads
 * flags from it, so other code can read them after onCreate; a premium id switches ads off.
 */
package com.selvoro.settings;

import android.app.Application;

import java.util.Locale;

public class MyApplication extends Application {
	public enum Store { GOOGLE, AMAZON, SAMSUNG };
	public enum Type { FREE, PREMIUM };

	// -- static --------------------------------------------------------------

	public static Store store = Store.GOOGLE;
	public static Type type = Type.FREE;

	public static boolean Ads = true;

	// -- member variables ----------------------------------------------------

	private String appId;

	// -- Application ---------------------------------------------------------

	@Override
	public void onCreate() {
		super.onCreate();

		// Lowercased with Locale.US so the suffix and segment matches below ignore case the same
		// way on every device locale.
		appId = getPackageName().toLowerCase(Locale.US);

		// set the store
		store = getStore();

		// get the type
		type = getType();

		// premium type (deactivate ads)
		if(type == Type.PREMIUM) {
			setAds(false);
		}
	}

	// -- appid methods -------------------------------------------------------

	private Store getStore() {
		// Amazon is tested first, so an id containing both ".amazon." and ".samsung." counts as
		// AMAZON; an id with neither falls back to GOOGLE.
		return appId.contains(".amazon.") ? Store.AMAZON : appId.contains(".samsung.") ? Store.SAMSUNG : Store.GOOGLE;
	}

	private Type getType() {
		// Only a trailing segment counts: "a.b.premium" is PREMIUM, "a.premium.b" stays FREE.
		return appId.endsWith(".premium") ? Type.PREMIUM : Type.FREE;
	}

	// -- methods -------------------------------------------------------------

	public static void setAds(boolean ads) {
		Ads = ads;
	}
}
