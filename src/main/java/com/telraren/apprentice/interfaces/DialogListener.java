/*
 * Receives a dialog's OK together with its result, or its Cancel.
 */
package com.telraren.apprentice.interfaces;

public interface DialogListener {
	void onPositive(Object returnData);

	void onNegative();
}
