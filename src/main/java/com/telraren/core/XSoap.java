/*
 * Wraps each web method of the service in one call. The method name and its name/value pairs are
 * sent in a SOAP 1.1 envelope from a new thread, and the reply goes to one of four feed kinds.
 * XSoapFeed and XSoapFeedHandlingException get the reply wrapped in a WebMethodResult,
 * XSoapFeedRaw gets the raw SoapObject, and XSoapFeedPrimitive gets the reply as it came. Feeds
 * run on that worker thread, so callers move view work to the UI thread themselves. Only
 * XSoapFeedHandlingException and XSoapFeedPrimitive hear of failures; for the other two feed kinds
 * the error is shown and the feed is not called.
 */
package com.telraren.core;

import com.telraren.apprentice.util.MessageFactory;
import com.telraren.data.ParameterManager;
import com.telraren.remote.stubs.Customer;
import com.telraren.remote.stubs.PayBox;
import com.telraren.remote.stubs.SlotInfo;
import com.telraren.remote.stubs.SoapStub;
import com.telraren.remote.stubs.Sortie;
import com.telraren.remote.stubs.StructuralAddress;
import com.telraren.remote.stubs.WebMethodResult;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.Date;

/**
 * The client of the company's SOAP service at the app setting ServiceUrl. Each call runs off the
 * UI thread and answers its feed on that thread.
 */
public class XSoap {
	public static final String NAMESPACE = "http://telraren.com/apprentice/";

	public interface XSoapFeed {
		void Succeeded(WebMethodResult result);
	}

	/**
	 * Like XSoapFeed, but transport and SOAP failures come to Failed instead of an error message.
	 */
	public interface XSoapFeedHandlingException {
		void Succeeded(WebMethodResult result);

		void Failed(Exception e);
	}

	/**
	 * Gets null when the reply is not a SoapObject.
	 */
	public interface XSoapFeedRaw {
		void Succeeded(SoapObject data);
	}

	/**
	 * Gets the reply unconverted, for replies that are not structured objects.
	 */
	public interface XSoapFeedPrimitive {
		void Succeeded(Object reply);

		void Failed(Exception e);
	}

	/** Sends method with the given name and value pairs; a failure goes to the feed's Failed, or is shown. */
	private void call(final String method, final Object feed, final Object... args) {
		// The URL is read on the calling thread, before the worker starts.
		final String url = ParameterManager.getAppSetting("ServiceUrl");
		new Thread(new Runnable() {
			public void run() {
				Object response;
				try {
					SoapObject request = new SoapObject(NAMESPACE, method);
					// args must alternate a String name and a value. Each value is converted by
					// SoapStub.toSoap along with its name, so ("code", code, "timeSlot", timeSlot)
					// adds two properties.
					for (int i = 0; i < args.length; i += 2)
						request.addProperty((String) args[i], SoapStub.toSoap((String) args[i], args[i + 1]));
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					// The SOAPAction is the namespace followed by the method name.
					new HttpTransportSE(url).call(NAMESPACE + method, envelope);
					response = envelope.getResponse();
				} catch (Exception e) {
					if (feed instanceof XSoapFeedHandlingException)
						((XSoapFeedHandlingException) feed).Failed(e);
					else if (feed instanceof XSoapFeedPrimitive)
						((XSoapFeedPrimitive) feed).Failed(e);
					else
						MessageFactory.showException(e);
					// After a failure no Succeeded is called.
					return;
				}
				// The checks run in this order, so a feed implementing several interfaces gets the
				// first match. For XSoapFeed and XSoapFeedHandlingException the reply is cast to
				// SoapObject before it is wrapped.
				if (feed instanceof XSoapFeed)
					((XSoapFeed) feed).Succeeded(new WebMethodResult((SoapObject) response));
				else if (feed instanceof XSoapFeedHandlingException)
					((XSoapFeedHandlingException) feed).Succeeded(new WebMethodResult((SoapObject) response));
				else if (feed instanceof XSoapFeedRaw)
					((XSoapFeedRaw) feed).Succeeded(response instanceof SoapObject ? (SoapObject) response : null);
				else
					((XSoapFeedPrimitive) feed).Succeeded(response);
			}
		}).start();
	}

	public void getSorties(XSoapFeedRaw feed) {
		call("GetSorties", feed);
	}

	public void getCities(XSoapFeedRaw feed) {
		call("GetCities", feed);
	}

	public void getCustomer(String code, XSoapFeedRaw feed) {
		call("GetCustomer", feed, "customerCode", code);
	}

	public void updateCustomer(Customer customer, XSoapFeed feed) {
		call("UpdateCustomer", feed, "customer", customer);
	}

	public void assignSortie(Customer customer, XSoapFeed feed) {
		call("AssignSortie", feed, "customer", customer);
	}

	public void verifySerialNumber(String serialNumber, XSoapFeedRaw feed) {
		call("VerifySerialNumber", feed, "serialNumber", serialNumber);
	}

	public void getStructuralAddress(String applianceID, XSoapFeedRaw feed) {
		call("GetStructuralAddress", feed, "applianceID", applianceID);
	}

	public void updateStructuralAddress(String applianceID, StructuralAddress address, XSoapFeed feed) {
		call("UpdateStructuralAddress", feed, "applianceID", applianceID, "address", address);
	}

	public void resetSortieStatus(String code, XSoapFeed feed) {
		call("ResetSortieStatus", feed, "code", code);
	}

	public void getCommisioningDocument(String code, XSoapFeedPrimitive feed) {
		// The document comes back through XSoapFeedPrimitive, unconverted.
		call("GetCommisioningDocument", feed, "code", code);
	}

	public void getTimeSlots(XSoapFeedRaw feed) {
		call("GetTimeSlots", feed);
	}

	public void updateSortieTimeSlot(String code, String timeSlot, XSoapFeed feed) {
		call("UpdateSortieTimeSlot", feed, "code", code, "timeSlot", timeSlot);
	}

	public void updatePlannedTime(String code, Date planned, XSoapFeed feed) {
		call("UpdatePlannedTime", feed, "code", code, "planned", planned);
	}

	public void requestUpgrade(String applianceID, String note, XSoapFeed feed) {
		call("RequestUpgrade", feed, "applianceID", applianceID, "note", note);
	}

	public void chargeSortie(Sortie sortie, XSoapFeed feed) {
		// The whole sortie is sent, and SoapStub.toSoap decides its serialized form.
		call("ChargeSortie", feed, "sortie", sortie);
	}

	public void checkSortiePrice(Sortie sortie, String paymentPlanID, boolean isAlternateBankCreditCard, XSoapFeedHandlingException feed) {
		call("CheckSortiePrice", feed, "sortie", sortie, "paymentPlanID", paymentPlanID, "isAlternateBankCreditCard", isAlternateBankCreditCard);
	}

	public void collectSortiePayment(Sortie sortie, PayBox payBox, XSoapFeedHandlingException feed) {
		call("CollectSortiePayment", feed, "sortie", sortie, "payBox", payBox);
	}

	/** Without a slot the reply's ReturnValue holds the day's free slots as SlotInfo[]; with one it books it. */
	public void followUpSortie(String code, String deviceID, Date forDate, String from, String note, SlotInfo slot, final XSoapFeed feed) {
		// The wrapper turns a list of slots into SlotInfo[], the form AllocateSlot.setSlots takes,
		// before the caller's feed sees the result.
		call("FollowUpSortie", new XSoapFeed() {
			public void Succeeded(WebMethodResult result) {
				// Any other ReturnValue, such as a booking's, is passed through unchanged.
				if (result.ReturnValue instanceof SoapObject)
					result.ReturnValue = Utility.getAll(result.ReturnValue, SlotInfo.class).toArray(new SlotInfo[0]);
				feed.Succeeded(result);
			}
		}, "code", code, "deviceID", deviceID, "forDate", forDate, "from", from, "note", note, "slot", slot);
	}

	public void getContractPlans(String applianceID, XSoapFeedRaw feed) {
		call("GetContractPlans", feed, "applianceID", applianceID);
	}

	public void sellContract(String applianceID, String plan, XSoapFeed feed) {
		call("SellContract", feed, "applianceID", applianceID, "plan", plan);
	}
}
