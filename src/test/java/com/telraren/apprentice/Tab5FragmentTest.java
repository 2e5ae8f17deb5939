/*
 * Covers the charges tab: totals recomputed from edited costs, saving with waybill and high-total
 * checks, collecting payment, dropping drafts, follow-up booking, contract sales and a failed
 * collection. Saving and collecting pass through named dialog fragments before the device draft
 * and the service's sortie change.
 */
package com.telraren.apprentice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.telraren.apprentice.fragments.Tab5Fragment;
import com.telraren.data.ParameterManager;
import com.telraren.data.SharedData;
import com.telraren.data.SortieManager;
import com.telraren.remote.stubs.PayBox;
import com.telraren.remote.stubs.PaymentMethod;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Tab5FragmentTest extends AppTest {
	/**
	 * Takes the charges fragment to be the first fragment the activity's manager holds.
	 */
	private Tab5Fragment charges(String code) {
		pick(code);
		activity.showTab(2);
		return (Tab5Fragment) activity.getSupportFragmentManager().getFragments().get(0);
	}

	private EditText cost(int row) {
		return (EditText) ((TableRow) ((TableLayout) activity.findViewById(R.id.charges_table)).getChildAt(row)).getChildAt(2);
	}

	private void chargeAndCollect() {
		charges("S1003");
		click(R.id.action_save);
		ok(shown("AuthorizeSortie"));
		click(R.id.action_collect);
		// Once saved, S1003 asks for 127.00. The amount dialog is accepted as shown, then the
		// payment is confirmed and the collect action disappears.
		assertEquals("127.00", view(shown("GetPayment"), "Amount").getText().toString());
		ok(dialog());
		ok(shown("ConfirmPayment"));
		waitFor(() -> activity.findViewById(R.id.action_collect).getVisibility() == View.GONE);
	}

	@Test
	public void editedChargesRecomputeTotals() {
		charges("S1003");
		assertEquals(3, ((TableLayout) activity.findViewById(R.id.charges_table)).getChildCount());
		// 240.00 is 200.00 plus 40.00 VAT, so after these edits the cost rows and the labour sum
		// to 200.00.
		cost(1).setText("100.00");
		assertEquals("180.00", text(R.id.total_charge));
		((EditText) activity.findViewById(R.id.labour_charge)).setText("50");
		assertEquals("40.00", text(R.id.vat_charge));
		assertEquals("240.00", text(R.id.total_charge));
		// Appending a third decimal is refused, so the cost stays 100.00.
		cost(1).getText().append("5");
		assertEquals("100.00", cost(1).getText().toString());
		// Pausing and resuming must not add more text watchers to the labour field.
		int watchers = shadowOf((EditText) activity.findViewById(R.id.labour_charge)).getWatchers().size();
		controller.pause().resume();
		assertEquals(watchers, shadowOf((EditText) activity.findViewById(R.id.labour_charge)).getWatchers().size());
	}

	@Test
	public void saveConfirmsHighTotalThenCharges() {
		// With RequireWaybill set, saving first demands a waybill. A labour charge of 17000 then
		// asks to confirm the 20556.00 total before the service marks the cost saved.
		activity.getSharedPreferences(ParameterManager.PREFERENCES, 0).edit().putString("RequireWaybill", "true").commit();
		charges("S1003");
		((EditText) activity.findViewById(R.id.labour_charge)).setText("17000");
		click(R.id.action_save);
		message("Waybill number is required");
		((EditText) activity.findViewById(R.id.waybillCode)).setText("WB-77");
		click(R.id.action_save);
		assertFalse(service.sortie("S1003").IsCostSaved);
		ok(message("Total is 20556.00"));
		shown("AuthorizeSortie");
		assertEquals(View.GONE, activity.findViewById(R.id.action_save).getVisibility());
		// While the authorize dialog shows, the discount is 8529.00, a draft is kept and the
		// waybill has reached the service.
		assertEquals("8529.00", text(R.id.discount_amount));
		assertNotNull(SortieManager.getDraft("S1003"));
		assertEquals("WB-77", service.sortie("S1003").WayBillNumber);
	}

	@Test
	public void collectsPaymentAndLocksSortie() {
		chargeAndCollect();
		// Collecting locks the sortie both at the service and in its draft, and tab 0 then
		// disables the address.
		assertTrue(service.sortie("S1003").Immutable);
		assertTrue(SortieManager.getDraft("S1003").Immutable);
		activity.showTab(0);
		assertFalse(activity.findViewById(R.id.appliance_address).isEnabled());
	}

	@Test
	public void nothingToCollectDropsDraft() {
		charges("S1001");
		// A zero cost for S1001 leaves nothing to collect, so saving deletes its draft and hides
		// the collect action.
		cost(1).setText("0");
		click(R.id.action_save);
		shown("AuthorizeSortie");
		assertNull(SortieManager.getDraft("S1001"));
		assertEquals(View.GONE, activity.findViewById(R.id.action_collect).getVisibility());
	}

	@Test
	public void booksFollowUpInFreeSlot() {
		charges("S1001");
		click(R.id.action_followup_sortie);
		ok(shown("FollowUpSortie"));
		shown("AllocateSlot");
		// The follow-up is booked in the 13:00 slot, which is stored as "13:00 - 15:00".
		pick("13:00");
		message("booked on");
		assertTrue(service.booked.get(0).endsWith("13:00 - 15:00"));
	}

	@Test
	public void sellsContractAfterPayment() {
		chargeAndCollect();
		click(R.id.action_contract);
		// The contract action starts a sales activity, built here from the started intent; picking
		// the first plan sells Gold for A3 and closes it.
		ContractSalesActivity sales = Robolectric.buildActivity(ContractSalesActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView plans = (ListView) ((ViewGroup) sales.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> plans.getAdapter() != null);
		shadowOf(plans).performItemClick(0);
		message("Contract Gold sold");
		assertEquals("Gold", service.appliance("A3").CurrentAgreement.SLA.Name);
		assertTrue(sales.isFinishing());
	}

	@Test
	public void priceCheckConfirmsThenWarnsWhenCollectionFails() {
		Tab5Fragment tab5 = charges("S1003");
		click(R.id.action_save);
		ok(shown("AuthorizeSortie"));
		// A cash payment of 127 is set directly and the dismiss handler is called by hand,
		// skipping the payment dialog. With the service stopped, confirming warns that the sortie
		// is kept as a draft.
		PayBox cash = new PayBox();
		cash.Method = PaymentMethod.PaidCash;
		cash.Amount = 127;
		SharedData.getCurrent().setPaymentTransaction(cash);
		tab5.onDismissOLD(null);
		AlertDialog confirm = message("To collect: 127.00");
		service.stop();
		ok(confirm);
		message("kept as a draft");
	}
}
