/*
 * Asks the host to send the customer, or to reload it from the service.
 */
package com.telraren.apprentice.interfaces;

public interface OnCustomerUpdateListener {
	void onCustomerUpdate();

	void onLoadActualData();
}
