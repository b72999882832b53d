/*
 * Shows the app's settings screen, built from the preferences_main XML resource.
 */
package com.selvoro.talking;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.selvoro.talking.talkingprincessfarmvillage.R;

public class UserPreferencesActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_main);
	}
}
