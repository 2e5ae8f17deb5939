package com.telraren.apprentice;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telraren.data.ParameterManager;
import com.telraren.server.ServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Starts the service stand-in and MainActivity against it, as the launcher does, and acts as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ServiceStub service;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void start() throws Exception {
		service = new ServiceStub();
		RuntimeEnvironment.getApplication().getSharedPreferences(ParameterManager.PREFERENCES, 0).edit()
				.putString("ServiceUrl", service.start()).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getListView() != null);
	}

	@After
	public void stop() {
		service.stop();
	}

	/** Runs the UI thread until the condition holds, for the service's answers to arrive. */
	protected static void waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; ; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the list item of the dialog in front whose text starts with the given text. */
	protected static void pick(String text) {
		ListView list = ((AlertDialog) dialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().startsWith(text)) {
				shadowOf(list).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no item " + text);
	}

	/** Waits for a message dialog with the given text, then gives its dialog. */
	protected static AlertDialog message(String text) {
		waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing() && text(dialog()).contains(text));
		return (AlertDialog) dialog();
	}

	protected static String text(Dialog dialog) {
		TextView message = dialog.findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	/** The first text view under root whose text or hint holds the given text. */
	protected static TextView view(View root, String text) {
		if (root instanceof TextView && (((TextView) root).getText() + "|" + ((TextView) root).getHint()).contains(text))
			return (TextView) root;
		TextView found = null;
		for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			found = view(((ViewGroup) root).getChildAt(i), text);
		return found;
	}

	protected static TextView view(Dialog dialog, String text) {
		return view(dialog.getWindow().getDecorView(), text);
	}

	/** Waits for the dialog fragment of the given tag to show, then gives its dialog. */
	protected Dialog shown(String tag) {
		waitFor(() -> {
			DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
		});
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	protected static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
