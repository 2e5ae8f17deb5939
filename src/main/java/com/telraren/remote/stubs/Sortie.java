/*
 * A service visit with its customer, appliance and charged operations. The charge methods derive
 * the subtotal, the VAT on it and the total to collect from these fields.
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class Sortie extends SoapStub {
	public String Code, ServiceRequestType, Status, TimeSlot, WayBillNumber;
	public ServiceRequestType Type;
	public Customer Customer;
	public Appliance Instance;
	public boolean IsActivation, IsCompleted, WasDeviceUnknown, Immutable, IsCostSaved, IsPaymentSaved;
	public Date CreateDateTime, RequestDateTime, PlannedStartDateTime;
	public List<Operation> Operations;
	public double PaidForLabour, PaidForVat, Discount, VatRate;

	public Sortie(SoapObject o) { super(o); }

	/**
	 * Adds the labour paid to each operation's material and labour charges; for example, labour 50
	 * with operations 30 and 20 gives 100. Operations must be non-null here.
	 */
	public double getSubTotal() {
		double total = PaidForLabour;
		for (Operation op : Operations)
			total += op.MaterialCharge + op.LabourCharge;
		return total;
	}

	public void calculateVAT() {
		// Rounds half up to cents; for example, a subtotal of 100 at rate 0.2 gives 20.00. It must
		// run before getTotalToCollect, which reads the stored PaidForVat.
		PaidForVat = BigDecimal.valueOf(getSubTotal() * VatRate).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	public double getTotalToCollect() { return getSubTotal() + PaidForVat; }

	public boolean HasOperation(Operation.ClosingCode code) {
		for (Operation op : Operations)
			if (op.Closing == code)
				return true;
		return false;
	}

	@Override
	public String toString() { return Code + "  " + Customer.FullName + "  " + Status; }
}
