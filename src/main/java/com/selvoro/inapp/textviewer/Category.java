/*
 * Holds a category name and, after readCategory, parallel arrays of sub-category titles and values
 * read from that language's raw resource. Before readCategory runs, or when the resource is
 * missing, both arrays are empty.
 */
package com.selvoro.inapp.textviewer;

import android.content.Context;

import java.util.List;

/**
 * A text category (jokes, knowledge, quotes) and its sub-categories in one language. The raw
 * resource textviewer_<category>_<language> lists them, one "value|title" a line.
 */
public class Category {

	private final Context context;
	private final String category;
	private String[] titles = new String[0];
	private String[] values = new String[0];

	public Category(Context context, String category) {
		this.context = context;
		this.category = category;
	}

	public String getTitle() {
		// Looks up the string resource named inapp_textviewer_category_ followed by the category.
		return context.getString(context.getResources().getIdentifier("inapp_textviewer_category_" + category, "string", context.getPackageName()));
	}

	public String getCategory() {
		return category;
	}

	public void readCategory(String language) {
		List<String> lines = Data.readLines(context, "textviewer_" + category + "_" + language);
		titles = new String[lines.size()];
		values = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			// Limit 2 keeps any later '|' in the title, so "a|b|c" gives value "a" and title
			// "b|c". A line without '|' uses its text for both.
			String[] line = lines.get(i).split("\\|", 2);
			values[i] = line[0];
			titles[i] = line.length == 2 ? line[1] : line[0];
		}
	}

	public String[] getCategoryTitle() {
		return titles;
	}

	/**
	 * Uses the same index as the title shown from getCategoryTitle.
	 */
	public String getCategoryValue(int index) {
		return values[index];
	}
}
