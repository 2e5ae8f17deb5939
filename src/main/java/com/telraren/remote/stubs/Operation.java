/*
 * One charged line of a sortie: an inventory item and its quantity, the material and labour
 * charges, and the closing code.
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

public class Operation extends SoapStub {
	public enum ClosingCode {
		Repair, ThermostatAssembly, ThermostatAssemblyOnActivation, ThermostatSales, MaintenanceAggreement
	}

	public String InventoryItemCode;
	public int InventoryItemQuantity;
	public float MaterialCharge, LabourCharge;
	public ClosingCode Closing;

	public Operation(SoapObject o) { super(o); }
}
