/*
 * Splits a raw text resource into paragraphs and steps through them in a ring. The current index
 * is kept in shared preferences under the same name as the resource. The constructor reads the
 * stored index, and only saveCurrentPosition writes it.
 */
package com.selvoro.inapp.textviewer;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The texts of a sub-category, from the raw resource textviewer_<category>_<sub>_<language>, one
 * text a paragraph. Steps wrap around; the position is kept for the next visit.
 */
public class Data {

	private static final String PREFERENCES = "textviewer";

	private final SharedPreferences preferences;
	private final String key;
	private final List<String> texts = new ArrayList<String>();
	private int position;

	public Data(Context context, String category, String subCategory, String language) {
		key = "textviewer_" + category + "_" + subCategory + "_" + language;
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// -1 when nothing is saved, so the first getNext returns text 0.
		position = preferences.getInt(key, -1);
		StringBuilder text = new StringBuilder();
		for (String line : readLines(context, key)) {
			// A blank or whitespace-only line closes the current text. The lines of one text are
			// joined with "\n".
			if (line.trim().length() == 0) {
				add(text);
			} else {
				text.append(text.length() > 0 ? "\n" : "").append(line);
			}
		}
		// Flushes the last text, which has no blank line after it.
		add(text);
	}

	public String getNext() {
		if (texts.isEmpty()) {
			return "";
		}
		// With three texts, index 2 steps to 0. A saved index larger than the list still lands in
		// range.
		position = (position + 1) % texts.size();
		return texts.get(position);
	}

	public String getPrev() {
		if (texts.isEmpty()) {
			return "";
		}
		// An unset index of -1 counts as 0, so the first step back from a fresh start shows the
		// last text: (0 + 3 - 1) % 3 = 2.
		position = (Math.max(position, 0) + texts.size() - 1) % texts.size();
		return texts.get(position);
	}

	public void saveCurrentPosition() {
		preferences.edit().putInt(key, position).commit();
	}

	private void add(StringBuilder text) {
		// Empty builders are skipped, so runs of blank lines add no empty texts.
		if (text.length() > 0) {
			texts.add(text.toString());
			text.setLength(0);
		}
	}

	/** The lines of a raw resource found by name; none when it is missing. */
	static List<String> readLines(Context context, String name) {
		List<String> lines = new ArrayList<String>();
		// getIdentifier returns 0 for an unknown name, which yields an empty list.
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		if (id != 0) {
			// On a read error the lines read up to that point are returned.
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(id), "UTF-8"));
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					lines.add(line);
				}
				reader.close();
			} catch (IOException e) {
			}
		}
		return lines;
	}
}
