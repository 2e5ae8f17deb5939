/*
 * Shows the customer held in SharedData as an editable form and copies the edited values back into
 * a Customer. onAttach takes the host activity as both listeners, and onCreateView inflates the
 * layout and calls prepare to fill the fields and wire the buttons to those listeners. The host
 * later calls populateCustomer to read the form into a Customer, then hasInvalidPhone to learn
 * whether a phone entry failed Utility.PHONE_PATTERN. Phones are stored as "(area) number" strings
 * and are split back into two fields through the pattern's groups. populateCustomer needs the view
 * saved by prepare, so it only works after onCreateView has run with a container.
 */
package com.telraren.apprentice.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.telraren.apprentice.R;
import com.telraren.apprentice.interfaces.OnAssignSortieListener;
import com.telraren.apprentice.interfaces.OnCustomerUpdateListener;
import com.telraren.core.DateControl;
import com.telraren.core.Spinner;
import com.telraren.core.Utility;
import com.telraren.data.SharedData;
import com.telraren.remote.stubs.AddressUnit;
import com.telraren.remote.stubs.Customer;
import com.telraren.remote.stubs.CustomerAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class CustomerInfo extends Fragment {

    /**
     * Set by prepare; every later widget lookup goes through it, so populateCustomer before
     * onCreateView would throw NullPointerException.
     */
    private View view;
    /**
     * Reset at the start of each populateCustomer call, so it reflects only the most recent read
     * of the form.
     */
    private boolean hasInvalidPhone = false;

    private OnCustomerUpdateListener onCustomerUpdateListener;
    private OnAssignSortieListener onAssignSortieListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no layout is inflated and prepare never runs, leaving view null.
        if (container == null) {
            return null;
        }
        View customerInfo = inflater.inflate(R.layout.frg_customer, container, false);
        prepare(customerInfo);
        return customerInfo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The two casts are tried separately so the rethrown message names the interface the host
        // lacks; the host must implement both.
        try {
            onCustomerUpdateListener = (OnCustomerUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCustomerUpdateListener");
        }
        try {
            onAssignSortieListener = (OnAssignSortieListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAssignSortieListener");
        }
    }

    private void prepare(View layout) {
        view = layout;
        // The located customer is used without a null check, so it must be set before this
        // fragment is created.
        SharedData data = SharedData.getCurrent();
        Customer customer = data.getLocatedCustomer();

        EditText name = (EditText) layout.findViewById(R.id.customer_name);
        name.setText(customer.FullName);
        DateControl birthday = (DateControl) layout.findViewById(R.id.date_of_birth);
        birthday.setTime(customer.DateOfBirth);

        Spinner cities = (Spinner) layout.findViewById(R.id.city_spinner);
        // Starts with index -1 (no selection), then selects the birthplace city when the customer
        // has one.
        populateCitySpinner(getActivity(), cities, data.getCities(), -1);
        if (customer.PlaceOfBirthAddressUnit != null)
            cities.setSelection(data.getCityIndex(customer.PlaceOfBirthAddressUnit.ID));

        // With no Address, the phone and email fields keep their inflated, empty state.
        if (customer.Address != null) {
            setPhone(customer.Address.HomePhone, R.id.home_phone_area, R.id.home_phone);
            setPhone(customer.Address.WorkPhone, R.id.work_phone_area, R.id.work_phone);
            setPhone(customer.Address.MobilePhone, R.id.mobile_phone_area, R.id.mobile_phone);

            EditText email = (EditText) layout.findViewById(R.id.customer_email);
            email.setText(customer.Address.Email);
        }

        Button update = (Button) layout.findViewById(R.id.action_update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCustomerUpdateListener != null)
                    onCustomerUpdateListener.onCustomerUpdate();
            }
        });
        Button assign = (Button) layout.findViewById(R.id.action_assign);
        assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAssignSortieListener != null)
                    onAssignSortieListener.onAssignSortie();
            }
        });
        Button sync = (Button) layout.findViewById(R.id.action_sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCustomerUpdateListener != null)
                    onCustomerUpdateListener.onLoadActualData();
            }
        });
        // Only assign stays visible; update and sync keep their listeners but are hidden.
        update.setVisibility(View.GONE);
        sync.setVisibility(View.GONE);
    }

    private void populateCitySpinner(Context c, Spinner s, List<AddressUnit> elements, int selected) {
        ArrayAdapter<?> adapter = new ArrayAdapter<AddressUnit>(c, android.R.layout.simple_spinner_item, elements);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setList(elements);
        s.setSelection(selected);
    }

    public void populateCustomer(Customer customer) {
        EditText name = (EditText) view.findViewById(R.id.customer_name);
        customer.FullName = name.getText().toString();
        DateControl dob = (DateControl) view.findViewById(R.id.date_of_birth);
        customer.DateOfBirth = dob.getTime().getTime();
        Spinner city = (Spinner) view.findViewById(R.id.city_spinner);
        customer.PlaceOfBirthAddressUnit = (AddressUnit) city.getSelected();

        if (customer.Address == null) {
            customer.Address = new CustomerAddress();
        }

        // Cleared here so the flag covers just the three getPhone calls below.
        hasInvalidPhone = false;
        customer.Address.HomePhone = getPhone(R.id.home_phone_area, R.id.home_phone);
        customer.Address.WorkPhone = getPhone(R.id.work_phone_area, R.id.work_phone);
        customer.Address.MobilePhone = getPhone(R.id.mobile_phone_area, R.id.mobile_phone);

        EditText email = (EditText) view.findViewById(R.id.customer_email);
        customer.Address.Email = email.getText().toString();
    }

    private String getPhone(int codeId, int numberId) {
        EditText code = (EditText) view.findViewById(codeId);
        EditText number = (EditText) view.findViewById(numberId);
        String areaCode = code.getText().toString().trim();
        String localNumber = number.getText().toString().trim();
        // Area "212" and number "5551234" give "(212) 5551234"; both fields empty give "() ",
        // which is rejected without setting the flag, so empty fields store null rather than count
        // as invalid.
        String phone = "(" + areaCode + ") " + localNumber;
        // The whole string must match the pattern, not only a part of it.
        if (phone.matches(Utility.PHONE_PATTERN.pattern())) {
            return phone;
        } else {
            // Any non-empty input that fails the pattern marks the form invalid, and the phone is
            // still stored as null.
            if (areaCode.length() + localNumber.length() > 0) {
                hasInvalidPhone = true;
            }
        }

        return null;
    }

    public boolean hasInvalidPhone() {
        return hasInvalidPhone;
    }

    private void setPhone(String phone, int codeId, int numberId) {
        // A null phone leaves both fields untouched.
        if (phone == null) return;

        EditText code = (EditText) view.findViewById(codeId);
        EditText number = (EditText) view.findViewById(numberId);
        Matcher matcher = Utility.PHONE_PATTERN.matcher(phone);
        if (matcher.matches()) {
            List<String> res = new ArrayList<>();
            // Group 0 is the whole match, so the list holds groupCount + 1 entries.
            for (int i = 0; i <= matcher.groupCount(); i++) {
                res.add(matcher.group(i));
            }
            // Size 4 means three capture groups: group 1 fills the area field, and groups 2 and 3
            // are joined into the number, with an unmatched group 3 giving "". A phone that does
            // not match, or a different group count, leaves the fields empty.
            if (res.size() == 4) {
                code.setText(res.get(1));
                number.setText(res.get(2) + (res.get(3) != null ? res.get(3) : ""));
            }
        }
    }
}
