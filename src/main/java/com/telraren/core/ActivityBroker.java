package com.telraren.core;

import androidx.fragment.app.FragmentActivity;

/** Knows the activity in front, for the helpers that show dialogs, read settings and files. */
public class ActivityBroker {
	private static FragmentActivity current;

	public static void setCurrent(FragmentActivity activity) {
		current = activity;
	}

	public static FragmentActivity getCurrent() {
		return current;
	}

	public static void runOnUiThread(Runnable action) {
		current.runOnUiThread(action);
	}
}
