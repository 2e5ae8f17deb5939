/*
 * Shows one service visit (a Sortie) on a tab and lets the user change parts of it through the
 * remote XSoap service. onAttach takes the host activity as the SortieContainer, and onCreateView
 * then inflates the layout and calls populate, which fills the views from the shared Sortie and
 * wires every click and text handler. The handlers write confirmed server results straight back
 * into that same Sortie object and refresh the matching view on the UI thread. populateAppliance
 * copies edited values into an Appliance afterwards. makeReadonly only takes effect if it is
 * called before populate runs.
 */
package com.telraren.apprentice.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telraren.apprentice.R;
import com.telraren.apprentice.dialogs.ChangeAddress;
import com.telraren.apprentice.dialogs.RequestUpgrade;
import com.telraren.apprentice.interfaces.SortieContainer;
import com.telraren.apprentice.util.MessageFactory;
import com.telraren.core.BinaryFileHelper;
import com.telraren.core.Spinner;
import com.telraren.core.Utility;
import com.telraren.core.XSoap;
import com.telraren.remote.stubs.Appliance;
import com.telraren.remote.stubs.NVP;
import com.telraren.remote.stubs.SLA;
import com.telraren.remote.stubs.ServiceRequestType;
import com.telraren.remote.stubs.Sortie;
import com.telraren.remote.stubs.StructuralAddress;
import com.telraren.remote.stubs.WebMethodResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as the listener for a TimePickerDialog, so onTimeSet receives the picked hour and minute
 * for the visit's planned start.
 */
public class Tab1Fragment extends Fragment implements TimePickerDialog.OnTimeSetListener {
	private SortieContainer sortieContainer;
	private View view;
	private TextView addressView = null;
	private TextView sortieStatusView;
	private TextView timeSlotView;
	private ChangeAddress cadFragment = null;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
	/**
	 * Holds the product code last taken from the typed serial number, so the remote lookup runs
	 * only when that code changes; it is reset to null when the serial is 16 characters or
	 * shorter.
	 */
	private String productCode = null;

	public Tab1Fragment() {
	}

	/**
	 * Read only inside populate, so setting it has no effect on views that are already populated.
	 */
	private boolean readOnly = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container no view is built, and populate is never run.
		if (container == null)
			return null;

		view = inflater.inflate(R.layout.tab_frag1_layout, container, false);
		this.populate(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes implementing SortieContainer a precondition for any host activity;
		// failure is rethrown with a message that names the activity.
		try {
			sortieContainer = (SortieContainer) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SortieContainer");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// align the contract terms button with the current contract row once laid out
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				int top = getRelativeTop(view.findViewById(R.id.appliance_current_contract));
				View b = view.findViewById(R.id.contract_terms);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)b.getLayoutParams();
				lp.setMargins(0, top, 8, 0);
				b.setLayoutParams(lp);
			}
		}, 100);
	}

	/**
	 * Adds getTop values up the parent chain until it reaches the fragment root. For example, a
	 * row at top 20 inside a layout at top 100 under the root gives 120. myView must be inside
	 * view.
	 */
	private int getRelativeTop(View myView) {
		if (myView.getParent() == view)
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	public void populate(View v)
	{
	    // The sortie is read once and captured as final, so every listener below reads and writes
	    // this same object.
	    final Sortie sortie = sortieContainer.getSortie();
		((TextView)v.findViewById(R.id.sortie_code)).setText(sortie.Code);
		((TextView)v.findViewById(R.id.sortie_type)).setText(sortie.ServiceRequestType);

		final TextView tvCustCode = (TextView)v.findViewById(R.id.customer_code);
		tvCustCode.setText(sortie.Customer.Code);
		
		final TextView tvCustName = (TextView)v.findViewById(R.id.customer_name);
		tvCustName.setText(sortie.Customer.FullName);

		// A non-empty segment turns the customer code and name yellow on red and makes both show
		// the segment text as a warning when tapped. A null or empty segment leaves them plain.
		final String segment = sortie.Customer.Segment;
		if (segment != null && segment.length() > 0) {
			tvCustCode.setTextColor(Color.YELLOW);
			tvCustCode.setBackgroundColor(Color.RED);

			tvCustName.setTextColor(Color.YELLOW);
			tvCustName.setBackgroundColor(Color.RED);

			View.OnClickListener segmentClick = new View.OnClickListener() {
				public void onClick(View arg0) {
					MessageFactory.showWarning(segment);
				}
			};

			tvCustCode.setOnClickListener(segmentClick);
			tvCustName.setOnClickListener(segmentClick);
		}

		final EditText serialNum = (EditText)v.findViewById(R.id.serial_num);
		boolean isEditable = false;
		Appliance instance = sortie.Instance;
		if (instance != null) {
			// The warranty row is filled only when the date string is non-empty. For a date D, a
			// device_age label L and an age of 7 it reads "D  (L : 7)".
			String dateString = Utility.toDateString(sortie.Instance.GuaranteedUntil);
			if (dateString.length() > 0) {
				((TextView)v.findViewById(R.id.appliance_warranty_end_date)).setText(
						String.format("%s  (%s : %d)",
								dateString,
								getResources().getString(R.string.device_age),
								sortie.Instance.Age));
			}
			// The last contract date is followed by the count of remaining maintenances in
			// parentheses.
			dateString = Utility.toDateString(sortie.Instance.LastAgreementDate);
			if (dateString.length() > 0) {
				((TextView)v.findViewById(R.id.appliance_last_contract_end_date)).setText(
						String.format("%s  (%d)",
								dateString,
								sortie.Instance.RemainingMaintenances));
			}

			// Without a current agreement the contract row keeps its layout text.
			if (sortie.Instance.CurrentAgreement != null) {
				((TextView)v.findViewById(R.id.appliance_current_contract)).setText(
						sortie.Instance.CurrentAgreement.SLA.Name);
			}

			((TextView)v.findViewById(R.id.appliance_last_maintenance_date)).setText(
					Utility.toDateString(sortie.Instance.LastMaintenanceDate));
			serialNum.setText(sortie.Instance.SerialNumber);
		}
		// && binds tighter than ||, so an activation sortie is always editable; otherwise there
		// must be an appliance, it must be inactive, the request must be works against payment,
		// and the appliance must not be virtual.
		isEditable = sortie.IsActivation || instance != null && sortie.Instance.isActive() == false && sortie.Type == ServiceRequestType.WorksAgainstPayment &&
				sortie.Instance.Kind != Appliance.ApplianceKind.Virtual;
		
		// The serial field is enabled, and the TextWatcher attached, only when the rule above
		// allows editing.
		serialNum.setEnabled(isEditable);
		final TextView applianceText = (TextView) v.findViewById(R.id.appliance_type);
		if(isEditable) {
			serialNum.addTextChangedListener(new TextWatcher() {		
				@Override
				public void onTextChanged(CharSequence text, int start,int before, int count) {
					final String sn = text.toString();
					// Serials longer than 16 characters yield a product code from characters 6 to
					// 15, with '<' removed. Characters typed after position 16 do not trigger
					// another lookup unless that slice changes. The looked-up appliance text is
					// posted to the main thread.
					if(sn.length() > 16) {
						String newPC = sn.substring(6,16).replace("<", "");
						if(!newPC.equals(productCode)) {
							productCode = newPC;
							XSoap xSoap = new XSoap();
							xSoap.verifySerialNumber(sn,new XSoap.XSoapFeedRaw() {
								@Override
								public void Succeeded(SoapObject data) {
									if(data != null) {
										final NVP applianceData = new NVP(data);
										new Handler(Looper.getMainLooper()).post(() -> applianceText.setText(applianceData.Text));							
									}
								}
							});
						}	
					} else {
						productCode = null;
						new Handler(Looper.getMainLooper()).post(() -> applianceText.setText(""));
					}
					// Every change, at any length, is stored on the shared sortie's appliance, so
					// the host sees the typed serial without a separate save.
					sortie.Instance.SerialNumber = sn;
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
		} else if (instance != null) {
			// A non-editable visit with an appliance shows the product name instead of a looked-up
			// one.
			applianceText.setText(sortie.Instance.Product.Name);
		}

		sortieStatusView = (TextView)v.findViewById(R.id.sortie_status);
		sortieStatusView.setText(sortie.Status);

		addressView = ((TextView)v.findViewById(R.id.appliance_address));
		if (instance != null)
			addressView.setText(sortie.Instance.Address);
		// The address view is cast to Button here, so the layout element must be a Button.
		Utility.setSvgTo(R.drawable.svg_placeholder,(Button) addressView);
		this.timeSlotView = ((TextView)v.findViewById(R.id.sortie_time_slot));

		final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// A tap fetches the structural address for the appliance ID, then opens a ChangeAddress
		// dialog with that address and this button.
		addressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextView addressButton = (TextView)v;
				XSoap.XSoapFeedRaw feed = new XSoap.XSoapFeedRaw() {
					@Override
					public void Succeeded(SoapObject data) {
						StructuralAddress address = new StructuralAddress(data);
						cadFragment = new ChangeAddress();
						cadFragment.setAddress(sortie.Instance.ID, address, addressButton);
						cadFragment.show(fragmentManager, "CAD");
					}
				};
				(new XSoap()).getStructuralAddress(sortie.Instance.ID, feed);
			}
		});

		// A null time slot leaves the layout's own text in place.
		boolean hasTimeSlot = sortie.TimeSlot != null;
		if (hasTimeSlot)
			timeSlotView.setText(sortie.TimeSlot);

		// A completed visit gets no time-slot click handler, and its reset button is made
		// invisible below.
		if (!sortie.IsCompleted) {
			timeSlotView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onShowTimeSlots();
				}
			});
		}

		Button resetStatusButton = (Button)view.findViewById(R.id.reset_status);
		resetStatusButton.setVisibility(sortie.IsCompleted ? View.INVISIBLE : View.VISIBLE);
		resetStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset flow: confirm, show progress, reset on the server, then show the reply.
				// Only an error-free reply stores ReturnValue as the new status on the shared
				// sortie and refreshes the status view on the UI thread.
				MessageFactory.confirm(R.string.reset_sortie_status, R.string.confirm_continue, new MessageFactory.OnConfirmListener() {
					@Override
					public void onConfirm() {
						MessageFactory.showProgress(R.string.progress_processing);

						new XSoap().resetSortieStatus(sortie.Code, new XSoap.XSoapFeed() {
							@Override
							public void Succeeded(WebMethodResult reply) {
								MessageFactory.show(reply);
								if (!reply.HasErrors) {
									sortieContainer.getSortie().Status = reply.ReturnValue.toString();
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
									        sortieStatusView.setText(sortieContainer.getSortie().Status);
										}
									});
								}
							}
						});
					}
				});
			}
		});

		((TextView)v.findViewById(R.id.creation_time)).setText(Utility.toDateTimeString(sortie.CreateDateTime));
		((TextView)v.findViewById(R.id.request_time)).setText(Utility.toDateTimeString(sortie.RequestDateTime));
		
		// The address button is disabled when makeReadonly was called earlier or when there is no
		// appliance.
		if(readOnly || instance == null) {
			addressView.setEnabled(false);
		}
		// The upgrade and gas-opening buttons are exclusive: an activation visit whose appliance
		// offers an upgrade shows only the upgrade button.
		if(instance != null && sortie.Instance.OfferUpgrade) {
			Button request = (Button)view.findViewById(R.id.request_upgrade);
			Utility.setSvgTo(R.drawable.svg_boiler,request);
			request.setVisibility(View.VISIBLE);
			request.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager fm = getActivity().getSupportFragmentManager();
					RequestUpgrade requestUpgrade = new RequestUpgrade();
					requestUpgrade.show(fm, "RequestUpgrade");
				}
			});
		} else {
			if(sortie.IsActivation) {
				Button docs = (Button)view.findViewById(R.id.gas_opening_document);
				Utility.setSvgTo(R.drawable.svg_gas_station,docs);
				docs.setVisibility(View.VISIBLE);
				docs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cached files matching ^GasCC are first pruned by age, using argument 1.
						// A cached file for this visit is then opened directly; otherwise the
						// document is downloaded. For "GasCC123.pdf", ext is ".pdf" and the MIME
						// lookup uses "pdf".
						BinaryFileHelper.deleteOlderThan("^GasCC", 1);
						File file = BinaryFileHelper.findFile("GasCC" + sortie.Code);
						if(file != null) {
							String fileName = file.getName();
							String ext = fileName.substring(fileName.lastIndexOf("."));
							MimeTypeMap mime = MimeTypeMap.getSingleton();
							String mt = mime.getMimeTypeFromExtension(ext.substring(1));						
							Utility.openFile(file, mt, ext);
						} else {
							XSoap soap = new XSoap();
							XSoap.XSoapFeedPrimitive feed = new XSoap.XSoapFeedPrimitive() {
								@Override
								public void Succeeded(Object reply) {
									// The reply is split on '|' into a MIME type and base64
									// content. For example, application/pdf followed by a bar and
									// data gives ".pdf". Any MIME type not listed gives ".none".
									if(reply == null) return;
									String s = reply.toString();
									if(s.length() == 0) return;
									String[] parts = s.split("\\|");
									String mime = parts[0];
									String ext = ".none";
									if(mime.startsWith("application/pdf")) {
										ext = ".pdf";
									} else if(mime.startsWith("image/pjpeg") || mime.startsWith("image/jpeg")) {
										ext = ".jpg";
									} else if(mime.startsWith("image/x-png") || mime.startsWith("image/png")) {
										ext = ".png";
									} else if(mime.startsWith("image/tiff") || mime.startsWith("image/vnd.ms-modi")) {
										ext = ".tiff";
									} else if(mime.startsWith("image/bmp")) {
										ext = ".bmp";
									} else if(mime.startsWith("application/vnd.ms-excel")) {
										ext = ".xls";
									} else if(mime.startsWith("application/msword")) {
										ext = ".doc";
									}
									byte[] bytes = Base64.decode(parts[1], Base64.DEFAULT);
									// The name written here is the one findFile looks for, so the
									// next tap opens the cached copy instead of downloading again.
									String fileName = "GasCC"+sortie.Code+ext;
									BinaryFileHelper.writeToFile(fileName, bytes);
									File file = BinaryFileHelper.getFile(File.separator+fileName);
									if(file.exists()) {
										Utility.openFile(file, mime, ext);
									}
								}

								@Override
								public void Failed(Exception e) {
									MessageFactory.showException(e);
								}
							};
							soap.getCommisioningDocument(sortie.Code, feed);
						}
					}
				});
			}
		}
		// With a current agreement, the terms button shows a partial or full warranty icon.
		// Partial cover also colours the contract text dark red. A tap shows the labor and
		// material discounts formatted into the contract_terms string.
		if(instance != null && sortie.Instance.CurrentAgreement != null) {
			SLA sla = sortie.Instance.CurrentAgreement.SLA;
			Button terms = (Button)view.findViewById(R.id.contract_terms);
			Utility.setSvgTo(sla.coversPartial() ? R.drawable.svg_warranty_partial : R.drawable.svg_warranty,terms);
			
			if(sla.coversPartial()) {
				((TextView)view.findViewById(R.id.appliance_current_contract)).setTextColor(Color.parseColor("#AA0000"));
			}
			
			terms.setVisibility(View.VISIBLE);
			terms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageFactory.showInfo(getResources().getString(R.string.contract_terms, sla.DiscountOnLabor,sla.DiscountOnMaterial));
				}
			});
		}
	}

	/**
	 * Shows an activity indicator and requests the time slots. The reply hides progress first,
	 * even when data is null, in which case nothing else happens. Otherwise the slots are listed
	 * and the dialog is built on the UI thread.
	 */
	public void onShowTimeSlots() {      
		XSoap soap = new XSoap();
		Utility.showActivityIndicator(getActivity());
		soap.getTimeSlots(new XSoap.XSoapFeedRaw() {
			@Override
			public void Succeeded(SoapObject data) {
				MessageFactory.hideProgress();
				if(data == null) return;
				final List<NVP> slots = Utility.getAll(data,NVP.class);
				getActivity().runOnUiThread(new Runnable(){
					public void run() {
						showTimeSlots(slots);
					}
				});
			}
		});
	}

	/**
	 * Must run on the UI thread because it builds and shows an AlertDialog listing each slot's
	 * Text.
	 */
	void showTimeSlots(final List<NVP> slots ) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.op_messages);
		final List<CharSequence> slotTexts = new ArrayList<CharSequence>();  
		for(int i=0;i<slots.size();i++) {
			slotTexts.add(slots.get(i).Text);
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_dropdown_item, slotTexts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alert.setAdapter(adapter, new DialogInterface.OnClickListener() {          
			@Override
			public void onClick(DialogInterface dialog,int position) {
				// The position indexes slotTexts, which was built in the same order as slots.
				final String timeSlot = slotTexts.get(position).toString();
				// After confirmation the new slot is sent to the server. Only an error-free reply
				// stores it on the shared sortie and in the view.
				MessageFactory.confirm(R.string.time_slot_change, getResources()
					.getString(R.string.time_slot_change_warning, timeSlot), 
					new MessageFactory.OnConfirmListener() {
					@Override
					public void onConfirm() {
				        MessageFactory.showProgress(R.string.progress_processing);
				        (new XSoap()).updateSortieTimeSlot(sortieContainer.getSortie().Code, timeSlot, new XSoap.XSoapFeed() {
							@Override
							public void Succeeded(WebMethodResult reply) {
							    MessageFactory.show(reply);
							    if(!reply.HasErrors) {
								    sortieContainer.getSortie().TimeSlot = timeSlot;
									getActivity().runOnUiThread(new Runnable() {
										public void run() { 
											timeSlotView.setText(timeSlot);
										}
									});							
							    }
							}}
					    );
					}
				});
			}
		});
		alert.show();
	}

	@Override
	public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
		final Sortie sortie = sortieContainer.getSortie();
		final Calendar cal = Calendar.getInstance();
		cal.setTime(sortie.PlannedStartDateTime);
		if (cal.get(Calendar.HOUR_OF_DAY) != hourOfDay || cal.get(Calendar.MINUTE) != minute) {
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			Date planned = Utility.toGMTDateTime(cal);

			MessageFactory.showProgress(R.string.progress_processing);

			(new XSoap()).updatePlannedTime(sortie.Code, planned, new XSoap.XSoapFeed() {
				@Override
				public void Succeeded(WebMethodResult reply) {
					if(!reply.HasErrors) {
						sortie.PlannedStartDateTime = cal.getTime();
					}
					MessageFactory.show(reply);
				}
			});
		}
	}

	/**
	 * Shows the given result message to the user.
	 */
	void changePlannedTimeOnUI(WebMethodResult result) {
		MessageFactory.show(result);
		sortieContainer.getSortie();
	}

	/**
	 * Skipped for a null or virtual appliance, or when the visit's device was unknown. Otherwise
	 * the serial comes from the text field. If the type spinner is visible, its selected pair
	 * supplies the name (first) and code (second), and no selection clears both.
	 */
	public void populateAppliance(Appliance a) {
		if (a != null && a.Kind != Appliance.ApplianceKind.Virtual && sortieContainer.getSortie().WasDeviceUnknown == false) {
			a.SerialNumber = ((EditText)view.findViewById(R.id.serial_num)).getText().toString();
			Spinner spinner = (Spinner)view.findViewById(R.id.appliance_type_spinner);
			if (spinner != null && spinner.getVisibility() == View.VISIBLE)  {
				@SuppressWarnings("unchecked")
				Pair<String,String> pair =  (Pair<String,String>) spinner.getSelected(); 
				if (pair != null) {
					a.Product.Code = pair.second;
					a.Product.Name = pair.first;
				}
				else {
					a.Product.Code = null;
					a.Product.Name = null;
				}
			}
		}

	}

	/**
	 * Only sets the flag, which populate reads the next time it builds the views.
	 */
	public void makeReadonly() {
		readOnly = true;
	}
}
