package com.selvoro.inapp.sticker;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Robolectric lists an asset folder with the paths of all files below it ("animals/icon.png");
 * Android lists its entries ("animals"), as RespositoryActivity expects.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {

	/**
	 * Applies only from SDK 34 (minSdk on the class).
	 */
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		LinkedHashSet<String> entries = new LinkedHashSet<>();
		for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
			// Keeps only each name's first segment. The LinkedHashSet drops repeats in first-seen
			// order, so "animals/a.png" and "animals/b.png" give one "animals".
			entries.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
		}
		return entries.toArray(new String[0]);
	}
}
