/*
 * Hosts one sortie at a time. At start it loads the cities into SharedData, then the sorties, and
 * asks the user to pick one. Picking a sortie makes it, or its draft kept on the device, the
 * active sortie in SharedData and builds fresh Sortie, Customer and Charges fragments, which the
 * three buttons swap into one container. The fragments call back through the listener interfaces
 * it implements to charge the sortie, lock the tabs after payment, and send or reload the
 * customer. Each server reply is moved to the UI thread before a fragment is touched.
 */
package com.telraren.apprentice;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telraren.apprentice.fragments.CustomerInfo;
import com.telraren.apprentice.fragments.Tab1Fragment;
import com.telraren.apprentice.fragments.Tab5Fragment;
import com.telraren.apprentice.interfaces.OnAssignSortieListener;
import com.telraren.apprentice.interfaces.OnCustomerUpdateListener;
import com.telraren.apprentice.interfaces.OnMoneyCollectedListener;
import com.telraren.apprentice.interfaces.OnSortieChargingListener;
import com.telraren.apprentice.interfaces.SortieContainer;
import com.telraren.apprentice.util.MessageFactory;
import com.telraren.core.ActivityBroker;
import com.telraren.core.Utility;
import com.telraren.core.XSoap;
import com.telraren.data.SharedData;
import com.telraren.data.SortieManager;
import com.telraren.remote.stubs.AddressUnit;
import com.telraren.remote.stubs.Customer;
import com.telraren.remote.stubs.Sortie;
import com.telraren.remote.stubs.WebMethodResult;

import org.ksoap2.serialization.SoapObject;

import java.util.Calendar;
import java.util.List;

/** The host: the sortie picked at start, shown in the Sortie, Customer and Charges tabs. */
public class MainActivity extends FragmentActivity implements SortieContainer, OnSortieChargingListener,
		OnMoneyCollectedListener, OnCustomerUpdateListener, OnAssignSortieListener {
	/**
	 * Null until a sortie is opened. openSortie replaces all three, and onLoadActualData replaces
	 * customerInfo alone.
	 */
	private Tab1Fragment tab1;
	private Tab5Fragment tab5;
	private CustomerInfo customerInfo;
	/**
	 * Given a generated ID so that fragment transactions can target it.
	 */
	private FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any service call, so the messages and progress that MessageFactory
		// raises for those calls have an activity to show on.
		ActivityBroker.setCurrent(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout tabs = new LinearLayout(this);
		root.addView(tabs);
		int[] titles = { R.string.tab_sortie, R.string.tab_customer, R.string.tab_charges };
		for (int i = 0; i < titles.length; i++) {
			final int tab = i;
			Button button = new Button(this);
			button.setText(titles[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
			tabs.addView(button);
		}
		ScrollView scroll = new ScrollView(this);
		container = new FrameLayout(this);
		container.setId(View.generateViewId());
		scroll.addView(container);
		root.addView(scroll);
		setContentView(root);

		// Cities are loaded and stored before the sorties are requested, so they are already in
		// SharedData by the time any sortie can be opened.
		new XSoap().getCities(new XSoap.XSoapFeedRaw() {
			@Override
			public void Succeeded(SoapObject data) {
				SharedData.getCurrent().setCities(Utility.getAll(data, AddressUnit.class));
				new XSoap().getSorties(new XSoap.XSoapFeedRaw() {
					@Override
					public void Succeeded(SoapObject data) {
						final List<Sortie> sorties = Utility.getAll(data, Sortie.class);
						// The feed runs on the service's worker thread, and the dialog must be
						// built on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								pickSortie(sorties);
							}
						});
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points the broker at this activity again after another activity has been in front.
		ActivityBroker.setCurrent(this);
	}

	void pickSortie(final List<Sortie> sorties) {
		new AlertDialog.Builder(this).setTitle(R.string.sorties)
				.setAdapter(new ArrayAdapter<Sortie>(this, android.R.layout.simple_list_item_1, sorties), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openSortie(sorties.get(which));
					}
				}).show();
	}

	/** Opens the sortie, or its draft kept on the device. */
	void openSortie(Sortie sortie) {
		// A draft saved under the same Code takes the place of the server's copy.
		Sortie draft = SortieManager.getDraft(sortie.Code);
		if (draft != null)
			sortie = draft;
		SharedData.getCurrent().setActiveSortie(sortie);
		SharedData.getCurrent().setLocatedCustomer(sortie.Customer);
		tab1 = new Tab1Fragment();
		tab5 = new Tab5Fragment();
		customerInfo = new CustomerInfo();
		// A completed or immutable sortie has its Sortie and Charges tabs made read-only, and this
		// happens before the first tab is shown.
		if (sortie.IsCompleted || sortie.Immutable)
			onCollected();
		showTab(0);
	}

	void showTab(int tab) {
		// Index 0 selects the Sortie tab, 1 the Customer tab and any other index the Charges tab.
		// Before a sortie is opened all three are null, so the buttons do nothing.
		Fragment fragment = tab == 0 ? tab1 : tab == 1 ? customerInfo : tab5;
		if (fragment != null)
			getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitNow();
	}

	@Override
	public Sortie getSortie() {
		// Null until a sortie has been picked.
		return SharedData.getCurrent().getActiveSortie();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.planned_time);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With no sortie opened there is no planned time to edit, so the item is not handled.
		if (tab1 == null)
			return false;
		Calendar cal = Calendar.getInstance();
		cal.setTime(getSortie().PlannedStartDateTime);
		// The picker starts at the planned start's hour and minute in 24-hour form. tab1 is passed
		// as the listener and receives the chosen time.
		new TimePickerDialog(this, tab1, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
		return true;
	}

	@Override
	public void onCharging(final Sortie sortie) {
		tab1.populateAppliance(sortie.Instance);
		// The sortie is saved through SortieManager before the service is asked to charge it.
		SortieManager.save(sortie);
		MessageFactory.showProgress(R.string.progress_processing);
		new XSoap().chargeSortie(sortie, new XSoap.XSoapFeed() {
			@Override
			public void Succeeded(WebMethodResult result) {
				// On errors, show also hides the progress, and the sortie keeps its previous
				// Discount and IsCostSaved.
				if (result.HasErrors) {
					MessageFactory.show(result);
					return;
				}
				MessageFactory.hideProgress();
				// The service returns the discount as text, so "12.5" becomes 12.5. Text that is
				// not a number throws on the worker thread.
				sortie.Discount = Double.parseDouble(result.ReturnValue.toString());
				sortie.IsCostSaved = true;
				runOnUiThread(new Runnable() {
					public void run() {
						// Runs on the UI thread because this callback runs on the service's worker
						// thread.
						tab5.onCharged(sortie);
					}
				});
			}
		});
	}

	@Override
	public void onCollected() {
		// Needs both fragments, which exist once openSortie has run.
		tab1.makeReadonly();
		tab5.makeReadonly();
	}

	@Override
	public void onAssignSortie() {
		sendCustomer(true);
	}

	@Override
	public void onCustomerUpdate() {
		sendCustomer(false);
	}

	/** Reads the customer back from the screen and assigns it a sortie or stores it. */
	private void sendCustomer(boolean assign) {
		Customer customer = SharedData.getCurrent().getLocatedCustomer();
		// The screen's values are written into the located customer before it is checked and sent.
		customerInfo.populateCustomer(customer);
		// With an invalid phone nothing is sent.
		if (customerInfo.hasInvalidPhone()) {
			MessageFactory.showWarning(R.string.invalid_phone);
			return;
		}
		// One feed serves both calls. It shows the service's message, and showing it also hides
		// any progress.
		XSoap.XSoapFeed feed = new XSoap.XSoapFeed() {
			@Override
			public void Succeeded(WebMethodResult result) {
				MessageFactory.show(result);
			}
		};
		if (assign)
			new XSoap().assignSortie(customer, feed);
		else
			new XSoap().updateCustomer(customer, feed);
	}

	@Override
	public void onLoadActualData() {
		// Fetches the customer by its Code and replaces the located customer in SharedData with
		// the service's copy.
		new XSoap().getCustomer(SharedData.getCurrent().getLocatedCustomer().Code, new XSoap.XSoapFeedRaw() {
			@Override
			public void Succeeded(SoapObject data) {
				SharedData.getCurrent().setLocatedCustomer(new Customer(data));
				runOnUiThread(new Runnable() {
					public void run() {
						// A new fragment is made so that the Customer tab is built from the fresh
						// customer rather than from the old view.
						customerInfo = new CustomerInfo();
						showTab(1);
					}
				});
			}
		});
	}
}
