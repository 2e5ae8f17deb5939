/*
 * A payment built on the device: its method and amount, plus optional card plan and card IDs.
 */
package com.telraren.remote.stubs;

public class PayBox extends SoapStub {
	public PaymentMethod Method;
	public double Amount;
	public Card Pan;

	public PayBox() { super(null); }

	public static class Card extends SoapStub {
		public String PlanID, BankCardID;

		public Card() { super(null); }
	}
}
