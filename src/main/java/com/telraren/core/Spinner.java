/*
 * A spinner that lists any objects by their toString text and returns the chosen object.
 */
package com.telraren.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/** A spinner that lists any objects by their text. */
public class Spinner extends android.widget.Spinner {
	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(List<?> items) {
		// The items are copied, so later changes to the caller's list do not reach the spinner.
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_spinner_item, new ArrayList<Object>(items));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}

	public Object getSelected() {
		// Null when nothing is selected.
		return getSelectedItem();
	}
}
