/*
 * Shows alerts, confirmations and a single progress dialog on whichever activity ActivityBroker
 * holds. Each dialog call is posted through ActivityBroker.runOnUiThread, so these methods can be
 * called from the service's worker threads. Each result or exception shown first hides the
 * progress, so a progress started before a service call ends when its reply is shown.
 */
package com.telraren.apprentice.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.telraren.apprentice.R;
import com.telraren.core.ActivityBroker;
import com.telraren.remote.stubs.WebMethodResult;

/** Messages, confirmations and progress, always shown on the UI thread of the activity in front. */
public class MessageFactory {
	public interface OnConfirmListener {
		void onConfirm();
	}

	/**
	 * Only one progress dialog exists at a time; the field is null when none is showing.
	 */
	private static ProgressDialog progress;

	private static String text(int id) {
		return ActivityBroker.getCurrent().getString(id);
	}

	private static void show(final int title, final String message, final OnConfirmListener listener) {
		ActivityBroker.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBroker.getCurrent()).setTitle(title).setMessage(message);
				// Without a listener the alert has only OK. With one, Cancel is added and OK runs
				// onConfirm.
				if (listener == null) {
					builder.setPositiveButton(android.R.string.ok, null);
				} else {
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							listener.onConfirm();
						}
					});
				}
				builder.show();
			}
		});
	}

	public static void showWarning(String message) {
		show(R.string.message_warning, message, null);
	}

	public static void showWarning(int message) {
		showWarning(text(message));
	}

	public static void showInfo(String message) {
		show(R.string.message_info, message, null);
	}

	public static void showMandatory(int field) {
		showWarning(ActivityBroker.getCurrent().getString(R.string.mandatory, text(field)));
	}

	public static void showException(Exception e) {
		hideProgress();
		// String.valueOf turns a null message into the text "null" instead of failing.
		show(R.string.message_error, String.valueOf(e.getMessage()), null);
	}

	public static void show(WebMethodResult result) {
		hideProgress();
		// HasErrors picks the error title, and otherwise the info title is used, each with the
		// service's own message.
		show(result.HasErrors ? R.string.message_error : R.string.message_info, result.Message, null);
	}

	public static void confirm(int title, int message, OnConfirmListener listener) {
		show(title, text(message), listener);
	}

	public static void confirm(int title, String message, OnConfirmListener listener) {
		show(title, message, listener);
	}

	public static void showProgress(final int message) {
		ActivityBroker.runOnUiThread(new Runnable() {
			public void run() {
				// A second showProgress while one is open does nothing, so a single hideProgress
				// closes it however many were requested.
				if (progress == null)
					progress = ProgressDialog.show(ActivityBroker.getCurrent(), null, text(message));
			}
		});
	}

	public static void hideProgress() {
		ActivityBroker.runOnUiThread(new Runnable() {
			public void run() {
				if (progress != null)
					progress.dismiss();
				// Cleared even when nothing was showing, so the next showProgress opens a new
				// dialog.
				progress = null;
			}
		});
	}
}
