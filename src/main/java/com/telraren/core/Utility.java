/*
 * Shared helpers for date and money formatting and parsing, SOAP list conversion, file opening and
 * dialog display. Several of them go through the activity that ActivityBroker holds.
 */
package com.telraren.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.method.DigitsKeyListener;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.telraren.apprentice.R;
import com.telraren.apprentice.dialogs.BaseDialog;
import com.telraren.apprentice.interfaces.DialogListener;
import com.telraren.apprentice.util.MessageFactory;
import com.telraren.remote.stubs.SoapStub;

import org.ksoap2.serialization.SoapObject;

import java.io.File;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utility {
	/** "(212) 5551234": the area code, then the number's first three digits and the rest. */
	public static final Pattern PHONE_PATTERN = Pattern.compile("\\((\\d{3})\\) (\\d{3})(\\d{4})?");

	public static String toDateString(Date date) {
		// A null date gives an empty string. A new formatter is made for each call.
		return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
	}

	public static String toDateTimeString(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(date);
	}

	public static String toMoneyString(double value) {
		// Uses the default locale, so 12.5 becomes "12.50", or "12,50" where the decimal separator
		// is a comma.
		return String.format("%.2f", value);
	}

	public static String toLocalCurrencyString(double value) {
		// Formats in the default locale's currency, symbol included.
		return NumberFormat.getCurrencyInstance().format(value);
	}

	public static char getDecimalSeparator() {
		return DecimalFormatSymbols.getInstance().getDecimalSeparator();
	}

	/** Reads a money text written with the locale's separator; throws when it is no number. */
	public static double getMoneyValue(CharSequence text) {
		// Only the locale's decimal separator is swapped for a point, so "12,50" in a comma locale
		// reads as 12.5. An empty text throws NumberFormatException.
		return Double.parseDouble(text.toString().replace(getDecimalSeparator(), '.'));
	}

	public static void acceptMoney(EditText field) {
		// Only digits and the decimal separator can be typed, so the field takes no sign and no
		// grouping.
		field.setKeyListener(DigitsKeyListener.getInstance("0123456789" + getDecimalSeparator()));
	}

	/** The calendar's local time read as GMT. */
	public static Date toGMTDateTime(Calendar cal) {
		// The offset of the calendar's zone at that moment is subtracted. In a zone two hours
		// ahead of GMT, the result is 7,200,000 ms earlier than the calendar's own instant.
		return new Date(cal.getTimeInMillis() - cal.getTimeZone().getOffset(cal.getTimeInMillis()));
	}

	/** Each property of data as a T; none when data holds no object. */
	public static <T> List<T> getAll(Object data, Class<T> type) {
		List<T> all = new ArrayList<>();
		// Anything but a SoapObject, null included, gives an empty list.
		if (data instanceof SoapObject) {
			SoapObject o = (SoapObject) data;
			for (int i = 0; i < o.getPropertyCount(); i++) {
				try {
					// SoapStub.convert builds each T. Any failure is rethrown unchecked, so one
					// bad item fails the whole list.
					all.add(type.cast(SoapStub.convert(type, o.getProperty(i))));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return all;
	}

	public static void setSvgTo(int drawable, Button button) {
		// The drawable goes to the left of the text, at its own size.
		button.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
	}

	public static void openFile(File file, String mime, String ext) {
		Activity activity = ActivityBroker.getCurrent();
		Intent view = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file), mime)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(view);
		} catch (ActivityNotFoundException e) {
			MessageFactory.showException(e);
		}
	}

	public static void showActivityIndicator(Activity activity) {
		MessageFactory.showProgress(R.string.progress_processing);
	}

	public static void showDialog(BaseDialog dialog, DialogListener listener) {
		dialog.setDialogListener(listener);
		// The dialog's class name serves as its fragment tag.
		dialog.show(ActivityBroker.getCurrent().getSupportFragmentManager(), dialog.getClass().getSimpleName());
	}
}
