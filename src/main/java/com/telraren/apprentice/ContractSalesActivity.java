/*
 * Loads the contract plans for the active sortie's appliance from the service and lists them. A
 * tap sells the chosen plan for that same appliance and closes the screen. The appliance ID is
 * read once, when the screen is created, so both calls use it even if the active sortie changes
 * later. The plans arrive on the service's worker thread and are handed to the list on the UI
 * thread.
 */
package com.telraren.apprentice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.telraren.apprentice.util.MessageFactory;
import com.telraren.core.Utility;
import com.telraren.core.XSoap;
import com.telraren.data.SharedData;
import com.telraren.remote.stubs.SLA;
import com.telraren.remote.stubs.WebMethodResult;

import org.ksoap2.serialization.SoapObject;

import java.util.List;

/** Lists the contract plans offered for the active sortie's appliance; picking one sells it. */
public class ContractSalesActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.contract_plans);
		final ListView list = new ListView(this);
		setContentView(list);
		final String applianceID = SharedData.getCurrent().getActiveSortie().Instance.ID;
		new XSoap().getContractPlans(applianceID, new XSoap.XSoapFeedRaw() {
			@Override
			public void Succeeded(SoapObject data) {
				// Converts each property of the reply into an SLA; an empty or non-object reply
				// gives an empty list.
				final List<SLA> plans = Utility.getAll(data, SLA.class);
				runOnUiThread(new Runnable() {
					public void run() {
						// The adapter shows each SLA by its text. Until this runs the list has no
						// rows, so no click can reach the listener below.
						list.setAdapter(new ArrayAdapter<SLA>(ContractSalesActivity.this, android.R.layout.simple_list_item_1, plans));
					}
				});
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SLA plan = (SLA) parent.getItemAtPosition(position);
				// Only the plan's Name goes to the service, together with the appliance ID read at
				// creation.
				new XSoap().sellContract(applianceID, plan.Name, new XSoap.XSoapFeed() {
					@Override
					public void Succeeded(WebMethodResult result) {
						// the reply shows on the sortie's screen, which this one uncovers
						MessageFactory.show(result);
						finish();
					}
				});
			}
		});
	}
}
