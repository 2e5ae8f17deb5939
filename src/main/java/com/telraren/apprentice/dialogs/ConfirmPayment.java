/*
 * Shows the coverage, the PayBox stored in SharedData and its amount less the active sortie's
 * discount. OK hands the PayBox to the listener.
 */
package com.telraren.apprentice.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.telraren.apprentice.R;
import com.telraren.core.Utility;
import com.telraren.data.SharedData;
import com.telraren.remote.stubs.PayBox;

/** Shows what the payment covers and the PayBox to confirm. */
public class ConfirmPayment extends BaseDialog {
	private String coverage;
	private boolean preventDoubleDiscounting = false;

	public void setCoverage(String coverage) {
		this.coverage = coverage;
	}

	/** The PayBox amount already has the sortie's discount taken off. */
	public void setPreventDoubleDiscounting() {
		preventDoubleDiscounting = true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		PayBox payBox = SharedData.getCurrent().getPaymentTransaction();
		// For an Amount of 100 and a Discount of 15 the dialog shows 85. After
		// setPreventDoubleDiscounting it shows 100.
		double discount = preventDoubleDiscounting ? 0 : SharedData.getCurrent().getActiveSortie().Discount;
		return build(R.string.confirm_payment, text(coverage + ": " + payBox.Method + " " + Utility.toLocalCurrencyString(payBox.Amount - discount)));
	}

	@Override
	protected void onPositive() {
		if (listener != null)
			listener.onPositive(SharedData.getCurrent().getPaymentTransaction());
	}
}
