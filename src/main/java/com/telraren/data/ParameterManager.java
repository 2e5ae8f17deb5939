package com.telraren.data;

import android.content.Context;

import com.telraren.core.ActivityBroker;

/** The app settings, kept in the app's SharedPreferences. */
public class ParameterManager {
	public static final String PREFERENCES = "settings";

	public static String getAppSetting(String name) {
		return ActivityBroker.getCurrent().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(name, null);
	}
}
