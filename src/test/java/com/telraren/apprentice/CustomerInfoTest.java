/*
 * Drives the customer tab of sortie S1001 against the test service. It checks the shown fields,
 * assigning a sortie, where phone numbers are checked first, and saving and reloading the
 * customer.
 */
package com.telraren.apprentice;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.telraren.core.Spinner;

import org.junit.Test;

public class CustomerInfoTest extends AppTest {
	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void showsLocatedCustomer() {
		pick("S1001");
		activity.showTab(1);
		assertEquals("Ayse Demir", text(R.id.customer_name));
		assertEquals("01/01/1980", text(R.id.date_of_birth));
		assertEquals("Istanbul", ((Spinner) activity.findViewById(R.id.city_spinner)).getSelected().toString());
		assertEquals("532", text(R.id.mobile_phone_area));
		assertEquals("4440000", text(R.id.mobile_phone));
		assertEquals("ayse@example.com", text(R.id.customer_email));
		// A freshly shown customer has its update and reload actions hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.action_update).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.action_sync).getVisibility());
	}

	@Test
	public void assignsSortieOnlyWithValidPhones() {
		pick("S1001");
		activity.showTab(1);
		type(R.id.work_phone_area, "312");
		// An area code without a number is refused, and the service still holds four sorties, so
		// nothing was created.
		click(R.id.action_assign);
		message("incomplete or malformed");
		assertEquals(4, service.sorties.size());
		type(R.id.work_phone, "4441122");
		// Clearing both home phone parts sends the home phone as absent, which the null HomePhone
		// below confirms.
		type(R.id.home_phone_area, "");
		type(R.id.home_phone, "");
		click(R.id.action_assign);
		message("Sortie S1005 assigned to Ayse Demir");
		assertEquals("(312) 4441122", service.customer("C1").Address.WorkPhone);
		assertNull(service.customer("C1").Address.HomePhone);
	}

	@Test
	public void updatesAndReloadsCustomer() {
		pick("S1001");
		activity.showTab(1);
		type(R.id.customer_name, "Ayse Kaya");
		click(R.id.action_update);
		message("Customer C1 saved");
		assertEquals("Ayse Kaya", service.customer("C1").FullName);
		// A change made on the service side only shows once the reload action fetches the customer
		// again.
		service.customer("C1").Address.Email = "ayse@kaya.example";
		click(R.id.action_sync);
		waitFor(() -> text(R.id.customer_email).equals("ayse@kaya.example"));
	}
}
