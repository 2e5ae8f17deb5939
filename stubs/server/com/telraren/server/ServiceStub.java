/* Stand-in for the company's SOAP service: an HTTP server on this machine, its data in memory,
 * loaded from stubs/server/seed.xml. Every answer is computed from that state and the request. */
package com.telraren.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telraren.core.Utility;
import com.telraren.remote.stubs.*;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStub implements HttpHandler {
	public final List<Sortie> sorties;
	public final List<String> booked = new ArrayList<>(), requests = new ArrayList<>();
	private final SoapObject seed;
	private HttpServer http;

	public ServiceStub() throws IOException {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.parse(new FileInputStream("stubs/server/seed.xml"));
		seed = (SoapObject) envelope.bodyIn;
		sorties = Utility.getAll(seed.getProperty("Sorties"), Sortie.class);
	}

	/** Starts serving on a free port of 127.0.0.1 and gives the service's address. */
	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this);
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int status = 200;
		try {
			envelope.parse(exchange.getRequestBody());
			SoapObject request = (SoapObject) envelope.bodyIn;
			Object result;
			synchronized (this) {
				result = SoapStub.toSoap("Result", answer(request.getName(), request));
			}
			envelope.setOutputSoapObject(new SoapObject(null, request.getName() + "Response").addProperty(request.getName() + "Result", result));
			envelope.write(out);
		} catch (Exception e) {
			status = 500;
			out.reset();
			out.write(String.valueOf(e).getBytes("UTF-8"));
		}
		exchange.sendResponseHeaders(status, out.size());
		exchange.getResponseBody().write(out.toByteArray());
		exchange.close();
	}

	private Object answer(String method, SoapObject a) throws Exception {
		Sortie sortie = a.hasProperty("code") ? sortie(arg(a, "code")) : null;
		Appliance appliance = a.hasProperty("applianceID") ? appliance(arg(a, "applianceID")) : null;
		switch (method) {
		case "GetSorties":
			return sorties;
		case "GetCities":
		case "GetTimeSlots":
			return seed.getProperty(method.substring(3));
		case "GetContractPlans": {
			List<SLA> offered = Utility.getAll(seed.getProperty("ContractPlans"), SLA.class);
			if (appliance.CurrentAgreement != null)
				offered.removeIf(plan -> plan.Name.equals(appliance.CurrentAgreement.SLA.Name));
			return offered;
		}
		case "GetCustomer":
			return customer(arg(a, "customerCode"));
		case "UpdateCustomer":
		case "AssignSortie": {
			Customer sent = new Customer((SoapObject) a.getProperty("customer"));
			Sortie first = null;
			for (Sortie s : sorties)
				if (s.Customer.Code.equals(sent.Code)) {
					s.Customer = sent;
					first = first == null ? s : first;
				}
			if (method.equals("UpdateCustomer"))
				return result(false, "Customer " + sent.Code + " saved", null);
			Sortie added = new Sortie(first.toSoap("Sortie"));
			added.Code = "S" + (1001 + sorties.size());
			added.Status = "New";
			added.Operations.clear();
			added.IsCompleted = added.Immutable = added.IsCostSaved = added.IsPaymentSaved = false;
			sorties.add(added);
			return result(false, "Sortie " + added.Code + " assigned to " + sent.FullName, added.Code);
		}
		case "VerifySerialNumber":
			for (Object product : Utility.getAll(seed.getProperty("Products"), NVP.class))
				if (((NVP) product).Value.equals(arg(a, "serialNumber").substring(6, 16).replace("<", "")))
					return product;
			return null;
		case "GetStructuralAddress": {
			Matcher m = Pattern.compile("(.*) (.*)/(.*), (.*)").matcher(appliance.Address);
			m.matches();
			return new SoapObject(null, "a").addProperty("Street", m.group(1)).addProperty("Building", m.group(2))
					.addProperty("Flat", m.group(3)).addProperty("City", m.group(4));
		}
		case "UpdateStructuralAddress":
			appliance.Address = new StructuralAddress((SoapObject) a.getProperty("address")).getText();
			return result(false, "Address saved: " + appliance.Address, null);
		case "ResetSortieStatus":
			sortie.Status = "Assigned";
			return result(false, "Status reset", sortie.Status);
		case "GetCommisioningDocument":
			return sortie.IsActivation ? seed.getProperty("Document") : null;
		case "UpdateSortieTimeSlot":
			sortie.TimeSlot = arg(a, "timeSlot");
			return result(false, "Time slot saved: " + sortie.TimeSlot, null);
		case "UpdatePlannedTime":
			sortie.PlannedStartDateTime = new SimpleDateFormat(SoapStub.DATE_FORMAT, Locale.US).parse(arg(a, "planned"));
			return result(false, "Planned time saved", null);
		case "RequestUpgrade":
			requests.add(appliance.ID + ": " + arg(a, "note"));
			return result(false, "Upgrade requested for " + appliance.ID, null);
		case "ChargeSortie": {
			Sortie sent = new Sortie((SoapObject) a.getProperty("sortie"));
			sortie = sortie(sent.Code);
			sortie.Operations = sent.Operations;
			sortie.PaidForLabour = sent.PaidForLabour;
			sortie.PaidForVat = sent.PaidForVat;
			sortie.WayBillNumber = sent.WayBillNumber;
			sortie.Instance.SerialNumber = sent.Instance.SerialNumber;
			sortie.Discount = 0;
			if (sortie.Instance.CurrentAgreement != null) {
				SLA sla = sortie.Instance.CurrentAgreement.SLA;
				double labour = sortie.PaidForLabour, material = 0;
				for (Operation op : sortie.Operations) {
					labour += op.LabourCharge;
					material += op.MaterialCharge;
				}
				sortie.Discount = Math.round(labour * sla.DiscountOnLabor + material * sla.DiscountOnMaterial) / 100.0;
			}
			sortie.IsCostSaved = true;
			return result(false, "Charges saved", sortie.Discount);
		}
		case "CheckSortiePrice":
			sortie = sortie(new Sortie((SoapObject) a.getProperty("sortie")).Code);
			return result(false, "Price checked", "To collect: " + Utility.toMoneyString(sortie.getTotalToCollect() - sortie.Discount));
		case "CollectSortiePayment": {
			sortie = sortie(new Sortie((SoapObject) a.getProperty("sortie")).Code);
			double amount = Double.parseDouble(arg((SoapObject) a.getProperty("payBox"), "Amount"));
			sortie.IsPaymentSaved = true;
			sortie.Immutable = amount >= sortie.getTotalToCollect() - sortie.Discount - 0.005;
			return result(false, "Payment of " + Utility.toMoneyString(amount) + " saved", sortie.Immutable);
		}
		case "FollowUpSortie": {
			String day = arg(a, "forDate").substring(0, 10);
			List<Object> free = new ArrayList<>();
			for (Object slot : Utility.getAll(seed.getProperty("Hours"), SlotInfo.class))
				if (!booked.contains(day + " " + slot))
					free.add(slot);
			if (a.hasProperty("slot")) {
				String slot = day + " " + new SlotInfo((SoapObject) a.getProperty("slot"));
				booked.add(slot);
				return result(false, "Follow-up of " + arg(a, "deviceID") + " booked on " + slot, null);
			}
			return free.isEmpty() ? result(true, "No free slot on " + day, null) : result(false, free.size() + " free slots", free);
		}
		case "SellContract":
			for (Object plan : Utility.getAll(seed.getProperty("ContractPlans"), SLA.class))
				if (((SLA) plan).Name.equals(arg(a, "plan"))) {
					appliance.CurrentAgreement = new Agreement(new SoapObject(null, "a").addProperty("SLA", ((SLA) plan).toSoap("SLA")));
					return result(false, "Contract " + arg(a, "plan") + " sold", null);
				}
			return result(true, "No plan " + arg(a, "plan"), null);
		}
		throw new IllegalArgumentException("no method " + method);
	}

	private static String arg(SoapObject a, String name) {
		return a.getProperty(name).toString();
	}

	private static SoapObject result(boolean hasErrors, String message, Object value) {
		return new SoapObject(null, "r").addProperty("HasErrors", String.valueOf(hasErrors)).addProperty("Message", message)
				.addProperty("ReturnValue", SoapStub.toSoap("ReturnValue", value));
	}

	public Sortie sortie(String code) {
		for (Sortie s : sorties)
			if (s.Code.equals(code))
				return s;
		throw new IllegalArgumentException("no sortie " + code);
	}

	public Appliance appliance(String id) {
		for (Sortie s : sorties)
			if (s.Instance.ID.equals(id))
				return s.Instance;
		throw new IllegalArgumentException("no appliance " + id);
	}

	public Customer customer(String code) {
		for (Sortie s : sorties)
			if (s.Customer.Code.equals(code))
				return s.Customer;
		throw new IllegalArgumentException("no customer " + code);
	}
}
