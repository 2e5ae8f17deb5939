/*
 * Shows the charged sortie's amounts and hands the sortie to the listener on OK. setData must be
 * called before the dialog is shown.
 */
package com.telraren.apprentice.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.telraren.apprentice.R;
import com.telraren.core.Utility;
import com.telraren.remote.stubs.Sortie;

/** Shows the charged sortie's total, discount and amount to pay for the customer to approve. */
public class AuthorizeSortie extends BaseDialog {
	private Sortie sortie;

	public void setData(Sortie sortie) {
		this.sortie = sortie;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// For a total of 120 and a Discount of 20, the text shows 120.00, 20.00 and 100 in the
		// local currency.
		double total = sortie.getTotalToCollect();
		return build(R.string.authorize_sortie, text(getString(R.string.authorize_text, Utility.toMoneyString(total),
				Utility.toMoneyString(sortie.Discount), Utility.toLocalCurrencyString(total - sortie.Discount))));
	}

	@Override
	protected void onPositive() {
		// The listener is optional; without one, OK only closes the dialog.
		if (listener != null)
			listener.onPositive(sortie);
	}
}
