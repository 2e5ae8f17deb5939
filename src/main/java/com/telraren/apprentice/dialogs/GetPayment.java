/*
 * Offers the given payment method names and an amount prefilled with what remains to collect. OK
 * stores a new PayBox in SharedData and hands the dialog to the listener.
 */
package com.telraren.apprentice.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.telraren.apprentice.R;
import com.telraren.apprentice.util.MessageFactory;
import com.telraren.core.Utility;
import com.telraren.data.SharedData;
import com.telraren.remote.stubs.PayBox;
import com.telraren.remote.stubs.PaymentMethod;
import com.telraren.remote.stubs.Sortie;

/** Picks one of the given payment methods and the amount; OK keeps the PayBox in SharedData. */
public class GetPayment extends BaseDialog {
	/**
	 * Each entry must be the name of a PaymentMethod constant, because OK converts the chosen one
	 * with valueOf.
	 */
	private final String[] methods;
	private Spinner method;
	private EditText amount;

	public GetPayment(String[] methods) {
		this.methods = methods;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Sortie sortie = SharedData.getCurrent().getActiveSortie();
		method = new Spinner(getActivity());
		method.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, methods));
		// For a total of 120 and a Discount of 20 the field starts at 100.00. It is written with
		// the locale's decimal separator, so getMoneyValue can read it back.
		amount = field("Amount", Utility.toMoneyString(sortie.getTotalToCollect() - sortie.Discount));
		Utility.acceptMoney(amount);
		return build(R.string.get_payment, method, amount);
	}

	@Override
	protected void onPositive() {
		PayBox payBox = new PayBox();
		payBox.Method = PaymentMethod.valueOf((String) method.getSelectedItem());
		try {
			payBox.Amount = Utility.getMoneyValue(amount.getText());
		} catch (NumberFormatException e) {
			MessageFactory.showMandatory(R.string.amount);
			return;
		}
		SharedData.getCurrent().setPaymentTransaction(payBox);
		if (listener != null)
			listener.onPositive(getDialog());
	}
}
