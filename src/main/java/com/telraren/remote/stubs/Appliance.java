/*
 * A serviced appliance with its product, dates and contract, plus a coverage check.
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

import java.util.Date;

public class Appliance extends SoapStub {
	public enum ApplianceKind {
		Real, Virtual
	}

	public String ID, SerialNumber, Address;
	public Product Product;
	public ApplianceKind Kind;
	public Date GuaranteedUntil, LastAgreementDate, LastMaintenanceDate;
	public int Age, RemainingMaintenances;
	public Agreement CurrentAgreement;
	public boolean OfferUpgrade;

	public Appliance(SoapObject o) { super(o); }

	/** Covered by a contract or by an unexpired warranty. */
	public boolean isActive() {
		// && binds tighter than ||, so any current agreement counts as active even when the
		// warranty date is past or missing.
		return CurrentAgreement != null || GuaranteedUntil != null && GuaranteedUntil.after(new Date());
	}
}
