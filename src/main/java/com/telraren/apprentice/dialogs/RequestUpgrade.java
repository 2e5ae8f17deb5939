/*
 * Sends the typed note, with the active sortie's appliance ID, to the service's upgrade request
 * and shows the service's reply. No progress is shown while the call runs, and the listener is not
 * told.
 */
package com.telraren.apprentice.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import com.telraren.apprentice.R;
import com.telraren.apprentice.util.MessageFactory;
import com.telraren.core.XSoap;
import com.telraren.data.SharedData;
import com.telraren.remote.stubs.WebMethodResult;

/** Asks the service to upgrade the active sortie's appliance, with a note. */
public class RequestUpgrade extends BaseDialog {
	private EditText note;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		note = field("Note", null);
		return build(R.string.request_upgrade, note);
	}

	@Override
	protected void onPositive() {
		new XSoap().requestUpgrade(SharedData.getCurrent().getActiveSortie().Instance.ID, note.getText().toString(), new XSoap.XSoapFeed() {
			@Override
			public void Succeeded(WebMethodResult result) {
				MessageFactory.show(result);
			}
		});
	}
}
