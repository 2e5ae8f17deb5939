/*
 * Lists the slots handed over by setSlots. A tap sends the follow-up request again for the active
 * sortie, this time with the tapped slot and the device, date, time and note given earlier.
 * setSlots must be called before the dialog is shown, because building the list reads the slots
 * array.
 */
package com.telraren.apprentice.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import com.telraren.apprentice.R;
import com.telraren.apprentice.util.MessageFactory;
import com.telraren.core.XSoap;
import com.telraren.data.SharedData;
import com.telraren.remote.stubs.SlotInfo;
import com.telraren.remote.stubs.WebMethodResult;

import java.util.Date;

/** Lists the free slots of the follow-up's day; picking one books it. */
public class AllocateSlot extends DialogFragment {
	/**
	 * Kept from the first follow-up request so that the booking repeats its values.
	 */
	private String deviceID, from, note;
	private SlotInfo[] slots;
	private Date forDate;

	public void setSlots(String deviceID, SlotInfo[] slots, Date forDate, String from, String note) {
		this.deviceID = deviceID;
		this.slots = slots;
		this.forDate = forDate;
		this.from = from;
		this.note = note;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.allocate_slot)
				.setAdapter(new ArrayAdapter<SlotInfo>(getActivity(), android.R.layout.simple_list_item_1, slots), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MessageFactory.showProgress(R.string.progress_processing);
						// which is the tapped row's index, and the adapter lists the slots in
						// array order, so slots[which] is the slot shown on that row. The progress
						// shown above is hidden again by MessageFactory.show.
						new XSoap().followUpSortie(SharedData.getCurrent().getActiveSortie().Code, deviceID, forDate, from, note, slots[which], new XSoap.XSoapFeed() {
							@Override
							public void Succeeded(WebMethodResult result) {
								MessageFactory.show(result);
							}
						});
					}
				}).create();
	}
}
