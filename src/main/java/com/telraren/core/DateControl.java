/*
 * A text view holding a calendar value. It shows the date as dd/MM/yyyy and starts at the current
 * moment. A tap opens a date picker at the shown date, and the picked date replaces the day.
 */
package com.telraren.core;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/** Shows a date; a tap picks another. */
public class DateControl extends TextView {
	private final Calendar calendar = Calendar.getInstance();

	public DateControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTime(calendar.getTimeInMillis());
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int year, int month, int day) {
						// Only the year, month and day change; the time of day stays. The picker's
						// zero-based month matches Calendar's.
						calendar.set(year, month, day);
						setTime(calendar.getTimeInMillis());
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	public void setTime(long time) {
		calendar.setTimeInMillis(time);
		setText(Utility.toDateString(calendar.getTime()));
	}

	public Date getTime() {
		// Calendar.getTime returns a new Date, so callers cannot change the held value through it.
		return calendar.getTime();
	}
}
