/*
 * Shows one field per address part, prefilled from the address handed in. OK copies the edits into
 * that same StructuralAddress and sends it to the service for the appliance. When the service
 * reports no errors, the active sortie's appliance address and the given button both take the
 * address's text. setAddress must be called before the dialog is shown.
 */
package com.telraren.apprentice.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.telraren.apprentice.R;
import com.telraren.apprentice.util.MessageFactory;
import com.telraren.core.XSoap;
import com.telraren.data.SharedData;
import com.telraren.remote.stubs.StructuralAddress;
import com.telraren.remote.stubs.WebMethodResult;

/** Edits the parts of an appliance's address; OK stores them and shows the new address on the given button. */
public class ChangeAddress extends BaseDialog {
	private String applianceID;
	private StructuralAddress address;
	private TextView addressButton;
	private EditText city, street, building, flat;

	public void setAddress(String applianceID, StructuralAddress address, TextView addressButton) {
		this.applianceID = applianceID;
		this.address = address;
		this.addressButton = addressButton;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		city = field("City", address.City);
		street = field("Street", address.Street);
		building = field("Building", address.Building);
		flat = field("Flat", address.Flat);
		return build(R.string.change_address, city, street, building, flat);
	}

	@Override
	protected void onPositive() {
		// The address object is changed before the call, so the caller's copy holds the edits even
		// when the service rejects them.
		address.City = city.getText().toString();
		address.Street = street.getText().toString();
		address.Building = building.getText().toString();
		address.Flat = flat.getText().toString();
		MessageFactory.showProgress(R.string.progress_processing);
		new XSoap().updateStructuralAddress(applianceID, address, new XSoap.XSoapFeed() {
			@Override
			public void Succeeded(WebMethodResult result) {
				MessageFactory.show(result);
				if (!result.HasErrors) {
					SharedData.getCurrent().getActiveSortie().Instance.Address = address.getText();
					// The feed runs on the service's worker thread, so the button's text is set
					// through post, which runs it on the UI thread.
					addressButton.post(new Runnable() {
						public void run() {
							addressButton.setText(address.getText());
						}
					});
				}
			}
		});
	}
}
