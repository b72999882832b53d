/*
 * Finds which of the LANGUAGES have a raw resource for a category and keeps one chosen language in
 * a static field shared by every instance. Building an instance for a category that lacks the
 * current language replaces the shared choice.
 */
package com.selvoro.inapp.textviewer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The languages a category has texts in, and the one chosen, which all categories share.
 */
public class Language {

	private static final String[] LANGUAGES = { "en", "de", "es", "it" };

	private static String language;

	private final String[] availableLanguages;

	public Language(Context context, String category) {
		ArrayList<String> available = new ArrayList<String>();
		for (String item : LANGUAGES) {
			if (context.getResources().getIdentifier("textviewer_" + category + "_" + item, "raw", context.getPackageName()) != 0) {
				available.add(item);
			}
		}
		availableLanguages = available.toArray(new String[available.size()]);
		// Prefers the device language, else the first available one. With none available, the
		// device language is kept anyway.
		if (language == null || !available.contains(language)) {
			String device = Locale.getDefault().getLanguage();
			language = available.contains(device) || available.isEmpty() ? device : availableLanguages[0];
		}
	}

	public String[] getAvailableLanguages() {
		return availableLanguages;
	}

	public String getLanguagesReadable(String item) {
		Locale locale = new Locale(item);
		// Each name is written in its own language and capitalised in that locale, so "es" gives
		// "Español".
		String name = locale.getDisplayLanguage(locale);
		return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
	}

	public static void setLanguage(String item) {
		// The value is not checked against any category's list.
		language = item;
	}

	public static String getLanguage() {
		return language;
	}
}
