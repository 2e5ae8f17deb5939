/*
 * Base of the app's OK/Cancel dialogs. A subclass makes its views with text and field and passes
 * them to build, which stacks them vertically in an AlertDialog. OK calls the subclass's
 * onPositive, which decides what to do and whether to tell the listener. Cancel calls the
 * listener's onNegative.
 */
package com.telraren.apprentice.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telraren.apprentice.interfaces.DialogListener;

/** A dialog of a few views with OK and Cancel; OK runs onPositive, Cancel tells the listener. */
public abstract class BaseDialog extends DialogFragment {
	/**
	 * May be null, so each use in this class checks it first.
	 */
	protected DialogListener listener;

	public void setDialogListener(DialogListener listener) {
		this.listener = listener;
	}

	protected abstract void onPositive();

	protected Dialog build(int title, View... views) {
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		// Padding is in pixels: 48 at each side, 16 on top and none below.
		content.setPadding(48, 16, 48, 0);
		for (View view : views)
			content.addView(view);
		// An AlertDialog closes on either button once its handler has run, so returning early from
		// onPositive does not keep the dialog open.
		return new AlertDialog.Builder(getActivity()).setTitle(title).setView(content)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onPositive();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.onNegative();
					}
				}).create();
	}

	protected TextView text(CharSequence text) {
		TextView view = new TextView(getActivity());
		view.setText(text);
		return view;
	}

	/**
	 * The hint shows only while the field is empty.
	 */
	protected EditText field(String hint, CharSequence value) {
		EditText field = new EditText(getActivity());
		field.setHint(hint);
		field.setText(value);
		return field;
	}
}
