/*
 * The kinds of service request a sortie can carry.
 */
package com.telraren.remote.stubs;

public enum ServiceRequestType {
	Repair, Maintenance, Activation, WorksAgainstPayment
}
