/*
 * Collects a date, a start time and a note. On OK it shows progress and passes them, with the
 * sortie's appliance ID, to the follow-up listener. setSortie and setOnFollowUpSortieListener must
 * both be called before OK. The BaseDialog listener is not used.
 */
package com.telraren.apprentice.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import com.telraren.apprentice.R;
import com.telraren.apprentice.interfaces.OnFollowUpSortieListener;
import com.telraren.apprentice.util.MessageFactory;
import com.telraren.core.DateControl;
import com.telraren.remote.stubs.Sortie;

/** Date, time from and note of a follow-up visit to the sortie's appliance. */
public class FollowUpSortie extends BaseDialog {
	private Sortie sortie;
	private OnFollowUpSortieListener onFollowUpSortieListener;
	private DateControl date;
	private EditText from, note;

	public void setSortie(Sortie sortie) {
		this.sortie = sortie;
	}

	public void setOnFollowUpSortieListener(OnFollowUpSortieListener listener) {
		onFollowUpSortieListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The date starts at the current day.
		date = new DateControl(getActivity(), null);
		// The time is sent as typed, "09:00" by default, and its form is not checked.
		from = field("HH:mm", "09:00");
		note = field("Note", null);
		return build(R.string.follow_up, date, from, note);
	}

	@Override
	protected void onPositive() {
		// The progress stays up until a later MessageFactory.show or hideProgress closes it.
		MessageFactory.showProgress(R.string.progress_processing);
		onFollowUpSortieListener.onFollowUpSortie(sortie.Instance.ID, date.getTime(), from.getText().toString(), note.getText().toString());
	}
}
