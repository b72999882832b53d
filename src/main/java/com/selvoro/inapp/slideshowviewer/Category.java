package com.selvoro.inapp.slideshowviewer;

import java.util.Locale;

/**
 * The content addresses of a slide show (comic1, shop1, space1): its main page and the pages
 * below its base, which stay in the viewer.
 */
public class Category {

	private static final String BASE = ".adhost.example/android/content/slideshowviewer/";

	private final String base;
	private final String mainLink;

	public Category(String category) {
		// The slash on both sides means "comic1" does not also match "comic10".
		base = BASE + category + "/";
		mainLink = "https://slideshowviewer.android" + base + "list.pl";
	}

	public String getMainLink() {
		return mainLink;
	}

	public boolean isBaseLink(String url) {
		// A contains check, so a URL on any host whose path holds the base stays in the viewer.
		return url.toLowerCase(Locale.US).contains(base);
	}

	public boolean isMainLink(String url) {
		return url.toLowerCase(Locale.US).startsWith(mainLink.toLowerCase(Locale.US));
	}
}
