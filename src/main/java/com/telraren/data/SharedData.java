/*
 * Keeps one shared instance whose fields the screens read and replace directly. The getters return
 * the stored references, so a caller that changes the city list changes it for every other caller
 * too.
 */
package com.telraren.data;

import com.telraren.remote.stubs.AddressUnit;
import com.telraren.remote.stubs.Customer;
import com.telraren.remote.stubs.PayBox;
import com.telraren.remote.stubs.Sortie;

import java.util.ArrayList;
import java.util.List;

/** What the screens share: the active sortie, the located customer, the cities and the payment under way. */
public class SharedData {
	/**
	 * Created with the class, so getCurrent never returns null.
	 */
	private static final SharedData current = new SharedData();
	private Sortie activeSortie;
	private Customer locatedCustomer;
	private List<AddressUnit> cities = new ArrayList<>();
	private PayBox paymentTransaction;

	public static SharedData getCurrent() {
		return current;
	}

	public Sortie getActiveSortie() {
		return activeSortie;
	}

	public void setActiveSortie(Sortie sortie) {
		activeSortie = sortie;
	}

	public Customer getLocatedCustomer() {
		return locatedCustomer;
	}

	public void setLocatedCustomer(Customer customer) {
		locatedCustomer = customer;
	}

	public List<AddressUnit> getCities() {
		return cities;
	}

	public void setCities(List<AddressUnit> cities) {
		this.cities = cities;
	}

	/**
	 * Scans the cities in list order and returns the position of the first one whose ID matches,
	 * or -1 when none does or the list is empty. For example, IDs 34, 6, 35 with id 6 give 1.
	 */
	public int getCityIndex(int id) {
		for (int i = 0; i < cities.size(); i++)
			if (cities.get(i).ID == id)
				return i;
		return -1;
	}

	public PayBox getPaymentTransaction() {
		return paymentTransaction;
	}

	public void setPaymentTransaction(PayBox payBox) {
		paymentTransaction = payBox;
	}
}
