/*
 * Shows a DateTimePicker inside a light-themed AlertDialog and copies each picker change into one
 * SelectedDate, which also sets the dialog title. The confirm button passes this dialog and that
 * same SelectedDate instance to the registered OnDateConfirmListener. The cancel button only
 * dismisses.
 */
package com.belvivio.mima.cardshow.datedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvivio.mima.R;

public class DateTimeDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private DateTimePicker picker;
	/**
	 * Starts at today's date with a 1-based month, so the title is already correct before the
	 * picker is touched.
	 */
	private SelectedDate date = new SelectedDate();

	public DateTimeDialog(Context context) {
		super(context, THEME_HOLO_LIGHT);
		picker = new DateTimePicker(context);
		this.setView(picker);
		picker.setOnDateChangedListener((who, year, month, day) -> {
			onPickerChanged(who, year, month, day);
		});
		this.setButton(context.getText(R.string.sure), this);
		this.setButton2(context.getText(R.string.cancel), (dialog, which) -> {
			onCancel(dialog, which);
		});
		this.updateTitle(date);
	}

	private void onPickerChanged(DateTimePicker view, int year, int month, int day) {
		date.setYear(year);
		date.setMonth(month);
		date.setDay(day);
		updateTitle(date);
	}

	private void onCancel(DialogInterface dialog, int which) {
		dismiss();
	}

	private void updateTitle(SelectedDate date) {
		String title = date.getYear() + " 年 " + date.getMonth() + " 月 " + date.getDay() + " 日 ";
		setTitle(title);
	}

	private OnDateConfirmListener listener;

	public void setOnDateConfirmListener(OnDateConfirmListener listener) {
		this.listener = listener;
	}

	public interface OnDateConfirmListener {
		public void onDateConfirmed(AlertDialog dialog, SelectedDate selectedDate);
	}

	/**
	 * Registered only for the confirm button; with no listener set, confirming does nothing here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (null != listener) {
			listener.onDateConfirmed(this, date);
		}
	}
}
