/*
 * Builds the charges tab for the sortie that the host activity holds. It shows one table row per
 * operation with an editable material cost, plus fields for labour, VAT, discount and totals.
 * Edits are written straight into the sortie, VAT is recalculated and the totals are redrawn. Save
 * stores the figures in the sortie and passes it to the host's charging listener, asking for
 * confirmation first when the total is high. After charging, the collect, contract-sales and
 * follow-up buttons appear according to the sortie's flags. Collecting money and booking a
 * follow-up each chain dialogs with XSoap calls, and onAttach must run before populate, which
 * reads the sortie container and the inflated view.
 */
package com.telraren.apprentice.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telraren.apprentice.ContractSalesActivity;
import com.telraren.apprentice.R;
import com.telraren.apprentice.dialogs.AllocateSlot;
import com.telraren.apprentice.dialogs.AuthorizeSortie;
import com.telraren.apprentice.dialogs.ConfirmPayment;
import com.telraren.apprentice.dialogs.FollowUpSortie;
import com.telraren.apprentice.dialogs.GetPayment;
import com.telraren.apprentice.interfaces.DialogListener;
import com.telraren.apprentice.interfaces.OnFollowUpSortieListener;
import com.telraren.apprentice.interfaces.OnMoneyCollectedListener;
import com.telraren.apprentice.interfaces.OnSortieChargingListener;
import com.telraren.apprentice.interfaces.SortieContainer;
import com.telraren.apprentice.util.MessageFactory;
import com.telraren.core.ActivityBroker;
import com.telraren.core.Utility;
import com.telraren.core.XSoap;
import com.telraren.data.ParameterManager;
import com.telraren.data.SharedData;
import com.telraren.data.SortieManager;
import com.telraren.remote.stubs.Operation;
import com.telraren.remote.stubs.PayBox;
import com.telraren.remote.stubs.PaymentMethod;
import com.telraren.remote.stubs.SlotInfo;
import com.telraren.remote.stubs.Sortie;
import com.telraren.remote.stubs.WebMethodResult;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

public class Tab5Fragment extends Fragment implements DialogInterface.OnDismissListener, OnFollowUpSortieListener {
	
	/**
	 * The pattern always gives two decimals and drops a leading zero, for example 12.5 becomes
	 * "12.50" and 0.5 becomes ".50"; the separator follows the default locale.
	 */
	DecimalFormat df = new DecimalFormat("#.00");
	private OnSortieChargingListener onSortieChargingListener;
	private OnMoneyCollectedListener onMoneyCollectedListener;
	private EditText labourCharge;
	private TextView vatCharge;
	private TextView discountText;
	private TextView totalCharge;
	private SortieContainer sortieContainer;
	private View view;
	private TextView discountedPriceText;
	/**
	 * Read only inside populate, so makeReadonly takes effect only from the next populate.
	 */
	private boolean readOnly = false;
	private boolean requireWaybill = false;
	/**
	 * Kept as a field so populate can detach the previous watcher before attaching a new one;
	 * otherwise each onResume would stack another watcher on labourCharge.
	 */
	private TextWatcher paymentTextWatcher;
	
	public Tab5Fragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without a parent container nothing is inflated and the fragment has no UI.
		if (container == null) {
			return null;
		}

		view = inflater.inflate(R.layout.tab_frag5_layout, container, false);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The whole tab is rebuilt on every resume, so it reflects changes to the sortie made
		// while other screens were showing.
		populate(view);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement all three interfaces; each failed cast is rethrown with
		// a message naming the missing one.
		super.onAttach(activity);
		
		try {
			onSortieChargingListener = (OnSortieChargingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSortieChargingListener");
		}
		
		try {
			onMoneyCollectedListener = (OnMoneyCollectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMoneyCollectedListener");
		}
		
		try {
			sortieContainer = (SortieContainer) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SortieContainer");
		}
	}

	public void populate(View v) {
		TableLayout tl = (TableLayout) v.findViewById(R.id.charges_table);
		
		int count = tl.getChildCount();
		
		// Remove payment items
		if (count > 1) {
			// Child 0 is kept and every row added by an earlier populate is removed, so rows are
			// not duplicated; with 4 children, removeViews(1, 3) runs.
			tl.removeViews(1, count - 1);
		}
		
		totalCharge = (TextView) v.findViewById(R.id.total_charge);
		discountText = (TextView) v.findViewById(R.id.discount_amount);
		discountedPriceText = (TextView) v.findViewById(R.id.discounted_price_text);
		
		final Sortie activeSortie = sortieContainer.getSortie();
		final Context context = v.getContext();
		
		TableRow waybillRow = (TableRow) v.findViewById(R.id.waybill_row);

		for (final Operation operation : activeSortie.Operations) {

			// A material charge equal to 0f marks the row as free; such rows get no money filter
			// and no watcher.
			boolean noCharge = (operation.MaterialCharge == BigDecimal.ZERO.floatValue());
			
			TableRow tr = new TableRow(context);

			TextView description = new TextView(context);
			description.setText(operation.InventoryItemCode);

			TextView quantity = new TextView(context);
			// Quantity stays blank unless it is above zero.
			if (operation.InventoryItemQuantity > 0) {
				quantity.setText(Integer.toString(operation.InventoryItemQuantity));
				if (operation.InventoryItemCode != null && !operation.InventoryItemCode.equals("") &&
					!operation.Closing.equals(Operation.ClosingCode.ThermostatAssembly)) {
					operation.Closing.equals(Operation.ClosingCode.ThermostatAssemblyOnActivation);
				}
			}
			
			final EditText cost = new EditText(context);
			cost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			cost.setText(df.format(operation.MaterialCharge));
			if (!noCharge) {
				cost.setFilters(new InputFilter[] { new MoneyValueFilter()});
			}

			tr.addView(stylizeInRow(description));
			tr.addView(stylizeInRow(quantity));
			tr.addView(stylizeInRow(cost));

			if (!noCharge) {
				// Each edit writes the parsed value into this operation, recalculates VAT for the
				// whole sortie and redraws the totals; if anything throws, the rest of the step is
				// skipped, so a failed parse leaves the charge unchanged.
				cost.addTextChangedListener( new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						try {
							operation.MaterialCharge = (float)Utility.getMoneyValue(s);
							activeSortie.calculateVAT();
							renderTotal(activeSortie);
						} catch (Exception ex) {
							return;
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				} );
			}

			// Cost is editable only when a quantity above zero was used.
			boolean charged = operation.InventoryItemQuantity > 0;
			cost.setEnabled(charged);
			
			tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			tr.setPadding(10, 5, 10, 5);
			tl.addView(tr, tl.getChildCount());
			
			// This runs after setEnabled(charged), so a zero-charge row, or any row of a read-only
			// or immutable sortie, stays disabled even when its quantity is above zero.
			if (noCharge || this.readOnly || activeSortie.Immutable) {
				cost.setEnabled(false);
			}
		}

		// Reset before reading so a missing setting turns the check off; any value other than
		// exactly "true" also leaves it off.
		requireWaybill = false;
		String requireWaybillVal = ParameterManager.getAppSetting("RequireWaybill");
		if (requireWaybillVal != null) {
			requireWaybill = requireWaybillVal.equals("true");
		}
		
		labourCharge = (EditText) v.findViewById(R.id.labour_charge);
		// The old watcher is detached, and the new one is attached only after setText, so writing
		// the stored labour value does not write back into the sortie.
		labourCharge.removeTextChangedListener(paymentTextWatcher);
		paymentTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					
					activeSortie.PaidForLabour = Utility.getMoneyValue(s);
					activeSortie.calculateVAT();
					renderTotal(activeSortie);
				} catch (Exception ex) {
					return;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		
		labourCharge.setText(df.format(activeSortie.PaidForLabour));
		
		Utility.acceptMoney(labourCharge);
		labourCharge.addTextChangedListener(paymentTextWatcher);

		vatCharge = (TextView) v.findViewById(R.id.vat_charge);
		// vatCharge must be assigned before this call, since renderTotal writes to all four total
		// labels.
		renderTotal(activeSortie);
		
		final EditText waybill = (EditText) v.findViewById(R.id.waybillCode);
		// The field is filled only from a non-empty waybill number; otherwise it keeps its current
		// text.
		if (activeSortie.WayBillNumber != null && activeSortie.WayBillNumber.length() > 0) {
			waybill.setText(activeSortie.WayBillNumber);
		}

		Button save = (Button) v.findViewById(R.id.action_save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// An immutable sortie is never resubmitted, even if the button is somehow still
				// enabled.
				if (activeSortie.Immutable) {
					return;
				}
				
				try {
					// Both values are read back from the displayed text; if parsing fails, for
					// example on empty text, the value already set by the watcher or by
					// renderTotal is kept.
					activeSortie.PaidForLabour = Double.parseDouble(labourCharge.getText().toString());
				} catch (Exception ex) {
				}

				try {
					activeSortie.PaidForVat = Double.parseDouble(vatCharge.getText().toString());
				} catch (Exception ex) {
				}
				
				String waybillNumber = waybill.getText().toString();
				
				// This check runs after labour and VAT were already stored, so a save rejected for
				// a missing waybill still keeps those updates.
				if (requireWaybill) {
					if (waybillNumber.length() == 0) {
						MessageFactory.showMandatory(R.string.waybillNumber);
						return;
					}
				}

				// Sums labour, VAT and each operation's material and labour charge; labour 100,
				// VAT 36 and one operation with 50 material and 14 labour give 200.
				double total = activeSortie.PaidForLabour + activeSortie.PaidForVat;

				for (Operation operation : activeSortie.Operations) {
					total += (operation.MaterialCharge + operation.LabourCharge);
				}
				
				// The waybill is stored only once the mandatory check has passed.
				activeSortie.WayBillNumber = waybillNumber;
				
				final double totalFinal = total;
				// A total of 20000 or more needs confirmation before charging, while 19999.99 is
				// charged at once; the message is built from the total label and the amount.
				if (total >= 20000) {
					MessageFactory.confirm(R.string.message_warning,
						String.format(getResources().getString(R.string.confirm_high_amount), 
							getResources().getString(R.string.total_charge), 
							totalFinal), 
							new MessageFactory.OnConfirmListener() {
						
						@Override
						public void onConfirm() {
							if (onSortieChargingListener != null) {
								onSortieChargingListener.onCharging(activeSortie);
							}
						}
					});
				} else if (onSortieChargingListener != null) {
					onSortieChargingListener.onCharging(activeSortie);
				}
			}
		});

		// The click handler is set on every populate; whether the button is visible is decided by
		// assureFollowUpSortie.
		view.findViewById(R.id.action_followup_sortie).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createFollowUpSortie(view);
			}
		});
		
		// May show the collect button, or delete the draft once costs are saved and nothing
		// remains to collect.
		checkAvailabilityForCollectMoney();
		
		// Runs last so it overrides any enabled state set above.
		if (this.readOnly || activeSortie.Immutable) {
			labourCharge.setEnabled(false);
			vatCharge.setEnabled(false);
			save.setEnabled(false);
			waybill.setEnabled(false);
		}
	}
	
	/**
	 * The discounted price is the amount to collect minus the discount, so 150 with a discount of
	 * 20 shows 130.
	 */
	private void renderTotal(Sortie sortie) {
		final double totalFinal = sortie.getTotalToCollect();
		totalCharge.setText(df.format(totalFinal));
		vatCharge.setText(df.format(sortie.PaidForVat));
		discountText.setText(Utility.toMoneyString(sortie.Discount));
		discountedPriceText.setText(Utility.toLocalCurrencyString(totalFinal - sortie.Discount));
	}

	private TextView stylizeInRow(TextView tv) {
		// Zero width with weight 1 makes the three cells share the row width equally.
		TableRow.LayoutParams tvlp = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
		tvlp.setMargins(4, 4, 4, 4);
		
		tv.setLayoutParams(tvlp);
		return tv;
	}

	/**
	 * Hides Save once charged, and redraws the totals only when a discount above zero is present.
	 * The contract-sales check runs only when collecting is not offered. An AuthorizeSortie dialog
	 * is then shown, and it closes itself on a positive answer.
	 */
	public void onCharged(final Sortie sortie) {
		view.findViewById(R.id.action_save).setVisibility(View.GONE);
		
		if (sortie.Discount > 0.0) {
			renderTotal(sortie);
		}
		
		if ( ! checkAvailabilityForCollectMoney() ) {
			checkAvailabilityForContractSales();
		}

		final AuthorizeSortie as = new AuthorizeSortie();
		as.setData(sortie);
		Utility.showDialog(as, new DialogListener() {

			@Override
			public void onPositive(Object returnData) {
				as.dismiss();
			}

			@Override
			public void onNegative() {
			}
		});
	}
	
	@Override
	public void onDismiss(final DialogInterface dialog) {

		final ConfirmPayment cp = new ConfirmPayment();
		cp.setCoverage("Service");
		cp.setPreventDoubleDiscounting();

		Utility.showDialog(cp, new DialogListener() {

			@Override
			public void onPositive(Object returnData) {
				
				PayBox paybox = SharedData.getCurrent().getPaymentTransaction();
				final Sortie sortie = SharedData.getCurrent().getActiveSortie();

				XSoap xs = new XSoap();

				xs.collectSortiePayment(sortie, paybox, new XSoap.XSoapFeedHandlingException() {
					
					@Override
					public void Succeeded(WebMethodResult result) {
						MessageFactory.show(result);
						
						if ( ! result.HasErrors) {
							sortie.IsPaymentSaved = true;
							// The returned value is parsed as a boolean: "true" in any case makes
							// the sortie immutable, and any other text leaves it mutable.
							sortie.Immutable = Boolean.parseBoolean(result.ReturnValue.toString());
							
							onMoneyCollected();
							cp.dismiss();
						}
					}
					
					@Override
					public void Failed(Exception ex) {
						MessageFactory.showException(ex);
					}
				});
			}

			@Override
			public void onNegative() {
			}
		});
	}
	
	@Deprecated
	public void onDismissOLD(final DialogInterface dialog) {

		final XSoap xs = new XSoap();
		final Sortie sortie = this.sortieContainer.getSortie();
		final PayBox paybox = SharedData.getCurrent().getPaymentTransaction();
		
		String paymentPlanID = null;
		boolean isAlternateBankCreditCard = false;
		
		// Only card payments send a plan ID and whether the card's bank ID is "other"; other
		// payments send null and false.
		if (paybox.Method == PaymentMethod.CC) {
			paymentPlanID = paybox.Pan.PlanID;
			isAlternateBankCreditCard = paybox.Pan.BankCardID.equals("other");
		}

		xs.checkSortiePrice(sortie, paymentPlanID, isAlternateBankCreditCard, new XSoap.XSoapFeedHandlingException() {
		
			@Override
			public void Succeeded(final WebMethodResult result) {
				MessageFactory.confirm(R.string.action_collect, result.ReturnValue.toString(), new MessageFactory.OnConfirmListener() {
					
					@Override
					public void onConfirm() {
						xs.collectSortiePayment(sortie, paybox, new XSoap.XSoapFeedHandlingException() {
							
							@Override
							public void Succeeded(WebMethodResult result) {
								MessageFactory.show(result);
								
								if ( ! result.HasErrors) {
									sortie.IsPaymentSaved = true;
									sortie.Immutable = Boolean.parseBoolean(result.ReturnValue.toString());
									
									onMoneyCollected();
								}
							}

							@Override
							public void Failed(Exception ex) {
								MessageFactory.showWarning(R.string.save_as_draft);
							}
						});
					}
				});
			}
			
			@Override
			public void Failed(Exception ex) {
				MessageFactory.showException(ex);
			}
		});
	}

	/**
	 * The listener is notified on the calling thread, and the view changes are posted through
	 * ActivityBroker.runOnUiThread because the callers are XSoap result handlers.
	 */
	private void onMoneyCollected() {
		
		if (this.onMoneyCollectedListener != null) {
			this.onMoneyCollectedListener.onCollected();
		}
		
		ActivityBroker.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SortieManager.makeImmutable(sortieContainer.getSortie().Code);
				
				view.findViewById(R.id.action_save).setVisibility(View.GONE);
				view.findViewById(R.id.action_collect).setVisibility(View.GONE);
				assureFollowUpSortie();
				
				checkAvailabilityForContractSales();
			}
		});
	}
	
	/**
	 * Shows and wires the contract button when the sortie qualifies and reports whether it did;
	 * this never hides the button.
	 */
	private boolean checkAvailabilityForContractSales() {
		
		if (isAvailableForContractSales()) {
			final Button contractButton = (Button) view.findViewById(R.id.action_contract);
			contractButton.setVisibility(View.VISIBLE);

			contractButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent contractSalesIntent = new Intent(getActivity(), ContractSalesActivity.class);
					Tab5Fragment.this.startActivity(contractSalesIntent);
				}
			});
			
			return true;
		}
		
		return false;
	}

	/**
	 * Does nothing unless costs are saved. With payment unsaved and a positive amount to collect,
	 * it shows the collect button and returns true before the follow-up check. Otherwise, for
	 * example when the payment is already saved, the draft is deleted and the follow-up button is
	 * updated.
	 */
	private boolean checkAvailabilityForCollectMoney() {

		Sortie sortie = sortieContainer.getSortie();
		
		if (sortie.IsCostSaved) {

			if  ( ! sortie.IsPaymentSaved && sortie.getTotalToCollect() > 0) {
				
				Button collectButton = (Button) view.findViewById(R.id.action_collect);
				collectButton.setVisibility(View.VISIBLE);
				collectButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getPayment();
					}
				});
				
				return true;

			} else {
				SortieManager.deleteDraft(sortie);
			}
			
			assureFollowUpSortie();
		}
		
		return false;
	}
	
	void assureFollowUpSortie() {
		
		View view = this.view.findViewById(R.id.action_followup_sortie);
		Sortie sortie = sortieContainer.getSortie();
		
		// The follow-up button is visible when any operation closes with ThermostatAssembly,
		// ThermostatAssemblyOnActivation or ThermostatSales.
		boolean isServicing = sortie.HasOperation(Operation.ClosingCode.ThermostatAssembly);
		isServicing = isServicing || sortie.HasOperation(Operation.ClosingCode.ThermostatAssemblyOnActivation);
		boolean isSales = sortie.HasOperation(Operation.ClosingCode.ThermostatSales);

		view.setVisibility(isServicing || isSales? View.VISIBLE : View.GONE);
	}
	
	void getPayment() {

		// The payment dialog is offered only the cash method's name.
		String cash = PaymentMethod.PaidCash.name();

		String [] paylimits = new String[] { cash };
		
		GetPayment getPayment = new GetPayment(paylimits);
		Utility.showDialog(getPayment, new DialogListener() {
			
			@Override
			public void onPositive(Object returnValue) {
				// The returned object is cast to DialogInterface before the payment confirmation
				// flow starts.
				onDismiss((DialogInterface) returnValue);
			}
			
			@Override
			public void onNegative() {

			}
		});
	}
	
	/**
	 * A sortie qualifies only with a MaintenanceAggreement operation, and then either a zero
	 * subtotal on a completed sortie or a positive subtotal with the payment saved; a subtotal of
	 * 80 with no saved payment gives false.
	 */
	private boolean isAvailableForContractSales() {

		boolean result = false;
		
		Sortie sortie = sortieContainer.getSortie();

		if (sortie.Operations == null) {
			return false;
		}
		
		boolean requiresMaintenance = false;
		
		for (Operation op : sortie.Operations) {
			if (op.Closing.equals(Operation.ClosingCode.MaintenanceAggreement)) {
				requiresMaintenance = true;
			}
		}
		
		if (requiresMaintenance) {
			double amountToCollect = sortie.getSubTotal();

			result = (amountToCollect == 0 && sortie.IsCompleted) || (amountToCollect > 0 && sortie.IsPaymentSaved);
		}
		
		return result;
	}

	/**
	 * Accepts unsigned decimal input as DigitsKeyListener does, and also caps the number of digits
	 * after the separator at digits, which is 2 by default.
	 */
	public class MoneyValueFilter extends DigitsKeyListener {
		
		private int digits = 2;
		
		public MoneyValueFilter() {
		    super(false, true);
		}
		
		/**
		 * Changes the cap only for input filtered afterwards.
		 */
		public void setDigits(int d) {
		    digits = d;
		}
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			char decimalSeparator = Utility.getDecimalSeparator();
			
			// The locale's separator is turned into '.' before the base filter runs, so a comma
			// typed in a comma locale is taken as the decimal point.
			CharSequence result = source.toString().replace(decimalSeparator, '.');
		
			CharSequence filtered = super.filter(result, start, end, dest, dstart, dend);

			// When the base filter changed the text, the checks below apply to its whole result.
			if (filtered != null) {
				result = filtered;
				start = 0;
				end = filtered.length();
			}

			int len = end - start;

			if (len == 0) {
				return result;
			}

			int dlen = dest.length();

			// Limit the number of digits after a separator already present before the cursor
			for (int i = 0; i < dstart; i++) {
				if (dest.charAt(i) == '.' || dest.charAt(i) == decimalSeparator) {
					// With dest "12.3" and the cursor at the end, typing "4" gives 4-3+1=2 and is
					// accepted, while typing "45" gives 3 and is rejected.
					return (dlen - (i + 1) + len > digits) ? "" : new SpannableStringBuilder(result, start, end);
				}
			}

			for (int i = start; i < end; ++i) {

				if (result.charAt(i) == '.') {
					// Typing "1.234" into an empty field gives 0-0+(5-1-1)=3, which is over 2, so
					// it is rejected.
					int dotPos = i;
					int otherPos = dend;
					// When the typed text itself holds a separator, the digits after it plus the
					// digits already after the cursor must not exceed digits.
					if (dlen-otherPos+(end-1-dotPos) > digits) return "";
					break;
				}
			}
			// Accepted input is returned as a copy of the checked range.
			return new SpannableStringBuilder(result, start, end);
		}
	}

	public void makeReadonly() {
		this.readOnly = true;
	}
	
	/**
	 * This fragment is the dialog's listener, so its choice comes back through onFollowUpSortie.
	 */
	public void createFollowUpSortie(View view) {

        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

        FollowUpSortie followUpSortie = new FollowUpSortie();
        followUpSortie.setSortie(sortieContainer.getSortie());
        followUpSortie.setOnFollowUpSortieListener(this);

        followUpSortie.show(supportFragmentManager, "FollowUpSortie");
    }
	
	@Override
	public void onFollowUpSortie(final String deviceID, final Date forDate, final String from, final String note) {
		
		XSoap xs = new XSoap();
		xs.followUpSortie(sortieContainer.getSortie().Code, deviceID, forDate, from, note, null, new XSoap.XSoapFeed() {
			
			@Override
			public void Succeeded(final WebMethodResult result) {
				if (result.HasErrors || result.ReturnValue == null) {
					MessageFactory.show(result);
				} else {
					final SlotInfo[] slotInfo = (SlotInfo[]) result.ReturnValue;

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							openAllocateSlotForm(deviceID, slotInfo, forDate, from, note);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Shows the AllocateSlot dialog with the request's data, then calls
	 * MessageFactory.hideProgress.
	 */
	public void openAllocateSlotForm(final String deviceID, final SlotInfo[] slotInfo, final Date forDate, final String from, final String note) {

		FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

		AllocateSlot slotDialog = new AllocateSlot();
		slotDialog.setSlots(deviceID, slotInfo, forDate, from, note);
		slotDialog.show(supportFragmentManager, "AllocateSlot");

		MessageFactory.hideProgress();
	}
}
