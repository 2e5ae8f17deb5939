/*
 * Picking S1003 from the starting list fills the sortie header with its code, customer and status.
 */
package com.telraren.apprentice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainActivityTest extends AppTest {
	@Test
	public void picksSortieFromListAndShowsIt() {
		pick("S1003");
		assertEquals("S1003", text(R.id.sortie_code));
		assertEquals("Zeynep Arslan", text(R.id.customer_name));
		assertEquals("On the way", text(R.id.sortie_status));
	}
}
