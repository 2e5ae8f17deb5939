/*
 * Covers the first sortie tab against the test service: appliance and contract fields, address,
 * serial and upgrade edits, time slot and planned time, status reset, the gas document and
 * read-only states. Each test picks a sortie from the starting list, acts through views, dialogs
 * or the menu, and then checks both the screen and the service's records.
 */
package com.telraren.apprentice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.telraren.data.SharedData;
import com.telraren.remote.stubs.Sortie;

import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;

public class Tab1FragmentTest extends AppTest {
	@Test
	public void opensSortieWithApplianceAndContract() {
		pick("S1002");
		assertEquals("Maintenance", text(R.id.sortie_type));
		assertEquals("01/05/2014  (Age : 14)", text(R.id.appliance_warranty_end_date));
		assertEquals("01/05/2027  (1)", text(R.id.appliance_last_contract_end_date));
		assertEquals("Gold", text(R.id.appliance_current_contract));
		assertEquals("20/11/2025", text(R.id.appliance_last_maintenance_date));
		assertEquals("Kizilay Sk. 4/1, Ankara", text(R.id.appliance_address));
		assertEquals("Combi boiler 24 kW", text(R.id.appliance_type));
		assertFalse(activity.findViewById(R.id.serial_num).isEnabled());
		Sortie bare = service.sortie("S1003");
		bare.Instance = null;
		activity.openSortie(bare);
		assertEquals("On the way", text(R.id.sortie_status));
		assertFalse(activity.findViewById(R.id.appliance_address).isEnabled());
	}

	@Test
	public void customerWithSegmentIsMarkedAndTellsIt() {
		pick("S1003");
		// A customer with a segment gets a yellow code, and tapping the name shows the segment
		// note.
		assertEquals(Color.YELLOW, ((TextView) activity.findViewById(R.id.customer_code)).getCurrentTextColor());
		click(R.id.customer_name);
		message("VIP: call before the visit");
	}

	@Test
	public void serialNumberFindsProduct() {
		pick("S1004");
		EditText serial = activity.findViewById(R.id.serial_num);
		// "ABCDEF1234<<5678XYZ" matches the product, while "ABCDEF" clears the type but is still
		// stored on the active sortie's appliance.
		serial.setText("ABCDEF1234<<5678XYZ");
		waitFor(() -> text(R.id.appliance_type).equals("Combi boiler 24 kW"));
		serial.setText("ABCDEF");
		waitFor(() -> text(R.id.appliance_type).isEmpty());
		assertEquals("ABCDEF", SharedData.getCurrent().getActiveSortie().Instance.SerialNumber);
	}

	@Test
	public void changesAddress() {
		pick("S1001");
		click(R.id.appliance_address);
		// The "CAD" dialog edits the address, with the street field found by its current text. The
		// saved address must reach both the screen and the service's appliance A1.
		Dialog dialog = shown("CAD");
		view(dialog, "Ataturk Cd.").setText("Inonu Cd.");
		ok(dialog);
		waitFor(() -> text(R.id.appliance_address).equals("Inonu Cd. 12/3, Istanbul"));
		assertEquals("Inonu Cd. 12/3, Istanbul", service.appliance("A1").Address);
	}

	@Test
	public void changesTimeSlotUnlessCompleted() {
		pick("S1001");
		click(R.id.sortie_time_slot);
		waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing() && ((AlertDialog) dialog()).getListView() != null);
		pick("16:00-20:00");
		// Picking a slot asks for a confirmation that names it; once accepted, the screen and the
		// service both hold the new slot.
		ok(message("16:00-20:00"));
		waitFor(() -> text(R.id.sortie_time_slot).equals("16:00-20:00"));
		assertEquals("16:00-20:00", service.sortie("S1001").TimeSlot);
		// S1002 is completed, so its slot field gets no click listener.
		activity.openSortie(service.sortie("S1002"));
		assertFalse(activity.findViewById(R.id.sortie_time_slot).hasOnClickListeners());
	}

	@Test
	public void resetsStatus() {
		pick("S1003");
		click(R.id.reset_status);
		// Resetting asks before it continues; S1003 then goes back to Assigned on screen and at
		// the service.
		ok(message("continue"));
		waitFor(() -> text(R.id.sortie_status).equals("Assigned"));
		assertEquals("Assigned", service.sortie("S1003").Status);
	}

	@Test
	public void changesPlannedTimeFromMenu() {
		pick("S1001");
		// Menu item 0 opens a time picker. After 10:30 is saved, the service's time is noted, and
		// reopening and accepting the picker must leave that time as it was.
		shadowOf(activity).clickMenuItem(0);
		TimePickerDialog picker = (TimePickerDialog) dialog();
		picker.updateTime(10, 30);
		ok(picker);
		message("Planned time saved");
		assertEquals("10:30", new SimpleDateFormat("HH:mm").format(activity.getSortie().PlannedStartDateTime));
		long atService = service.sortie("S1001").PlannedStartDateTime.getTime();
		shadowOf(activity).clickMenuItem(0);
		ok(dialog());
		assertEquals(atService, service.sortie("S1001").PlannedStartDateTime.getTime());
	}

	@Test
	public void requestsUpgrade() {
		pick("S1002");
		click(R.id.request_upgrade);
		// The note field is found by its text or hint, and the request reaches the service as "A2:
		// wants 28 kW".
		Dialog dialog = shown("RequestUpgrade");
		view(dialog, "Note").setText("wants 28 kW");
		ok(dialog);
		message("Upgrade requested for A2");
		assertEquals("A2: wants 28 kW", service.requests.get(0));
	}

	@Test
	public void opensGasDocumentAndKeepsIt() {
		pick("S1001");
		click(R.id.gas_opening_document);
		// The first tap fetches the PDF into the files directory as GasCCS1001.pdf and opens a
		// viewer. Once the service is stopped, a second tap still opens a viewer, this time from
		// the kept file.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(new File(activity.getFilesDir(), "GasCCS1001.pdf").exists());
		service.stop();
		click(R.id.gas_opening_document);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void partialContractShowsTerms() {
		pick("S1003");
		// A contract that covers less than all of labour or material shows in dark red, and its
		// terms give both discount percentages.
		assertEquals(Color.parseColor("#AA0000"), ((TextView) activity.findViewById(R.id.appliance_current_contract)).getCurrentTextColor());
		click(R.id.contract_terms);
		message("Labour discount 50%, material discount 20%");
	}

	@Test
	public void completedSortieIsReadOnly() {
		pick("S1002");
		assertFalse(activity.findViewById(R.id.appliance_address).isEnabled());
		// Tab 2 is the charges tab, where the labour charge is also locked for the completed
		// sortie.
		activity.showTab(2);
		assertFalse(activity.findViewById(R.id.labour_charge).isEnabled());
	}
}
