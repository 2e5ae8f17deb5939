/*
 * The ways a payment can be taken, sent to the service by their names.
 */
package com.telraren.remote.stubs;

public enum PaymentMethod {
	PaidCash, CC, Remittance, LinkAgent
}
