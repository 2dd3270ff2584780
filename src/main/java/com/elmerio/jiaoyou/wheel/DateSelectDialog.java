/*
 * Wraps a DatePickerDialog that starts on the given year, 1-based month and day strings, and
 * reports the picked date as strings plus epoch milliseconds.
 */
package com.elmerio.jiaoyou.wheel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 选择日期（生日），初始为传入的年、月（1-12）、日，不能晚于今天。
 */
public class DateSelectDialog {

	private DatePickerDialog dialog;

	public DateSelectDialog(Activity activity, final IDialogOnClickInterface onClick, String year, String month,
			String day) {
		dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int y, int m, int d) {
				Calendar cal = Calendar.getInstance();
				// clear() drops the current time of day, so the reported millis are local midnight
				// of the chosen date.
				cal.clear();
				cal.set(y, m, d);
				// The picker's month is 0-based, so m + 1 turns it back to 1-12.
				onClick.onConfirmClick(String.valueOf(y), String.valueOf(m + 1), String.valueOf(d),
						cal.getTimeInMillis());
			}
		}, Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
	}

	public void show() {
		dialog.show();
	}
}
