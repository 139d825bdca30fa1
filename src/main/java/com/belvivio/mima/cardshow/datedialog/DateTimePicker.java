/*
 * Builds a year/month/day chooser from a layout and reports each change as (year, 1-based month,
 * day). The year is kept in the shared calendar field, while month and day are read back from
 * their pickers. The year wheel always has seven labelled slots centred on that calendar year and
 * snaps back to the middle slot after each move. Any year or month change recomputes the day
 * wheel's maximum through getDaysInMonth, and every change ends in notifyDateChanged.
 */
package com.belvivio.mima.cardshow.datedialog;

import android.content.Context;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.belvivio.mima.R;

import java.util.Calendar;

public class DateTimePicker extends FrameLayout {
	private Calendar calendar = Calendar.getInstance();
	private int selectedMonth;
	private int selectedDay;

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;

	private String[] yearLabels = new String[7];
	private android.widget.NumberPicker.OnValueChangeListener yearChangeListener = new android.widget.NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// A slot move becomes a year offset: going from slot 3 to slot 5 adds 2 years, and
			// recentring then shows the new year in slot 3 again.
			calendar.add(Calendar.YEAR, (newVal - oldVal));
			updateYearRange();
			// The day range follows the new year, so February shrinks from 29 to 28 when leaving a
			// leap year.
			dayPicker.setMaxValue(getDaysInMonth());
			dayPicker.setMinValue(1);
			notifyDateChanged();
		}
	};

	private NumberPicker.OnValueChangeListener monthChangeListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			selectedMonth = monthPicker.getValue();
			dayPicker.setMaxValue(getDaysInMonth());
			dayPicker.setMinValue(1);
			notifyDateChanged();
		}
	};

	private NumberPicker.OnValueChangeListener dayChangeListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			selectedDay = dayPicker.getValue();
			notifyDateChanged();
		}
	};

	public DateTimePicker(Context context) {
		super(context);
		init(context);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Combines the calendar year with the month picker's 1..12 value, so index month - 1 picks the
	 * row. A year divisible by 400 is leap; one divisible by 100 but not by 400 is not.
	 */
	private int getDaysInMonth() {
		int[] monthDays = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int[] leapYearMonthDays = new int[] { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int year = calendar.get(Calendar.YEAR);
		int month = monthPicker.getValue();
		if (year <= 0) {
			year = Calendar.getInstance().get(Calendar.YEAR);
		}
		if (month <= 0 || month > 12) {
			month = Calendar.getInstance().get(Calendar.MONTH);
		}
		if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
			return leapYearMonthDays[month - 1];
		} else {
			return monthDays[month - 1];
		}
	}
	
	/**
	 * Sets TYPE_NULL on the wheel's child at index 1 so no value can be typed, which leaves
	 * scrolling as the way to change it. A null child is skipped.
	 */
	private void disableInput(NumberPicker picker) {
		EditText child = (EditText) picker.getChildAt(1);
		if (null != child) {
			child.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
			
			child.setInputType(InputType.TYPE_NULL);
		}
	}

	private void init(Context context) {
		FrameLayout.inflate(context, R.layout.card_date_dialog, this);
		selectedMonth = calendar.get(Calendar.MONTH);
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

		yearPicker = (NumberPicker) findViewById(R.id.np_year);
		EditText yearEdit = (EditText) yearPicker.getChildAt(0);
		yearEdit.setFocusable(false);
		// The 0..6 range must be in place before updateYearRange, which sets seven labels and
		// selects slot 3.
		yearPicker.setMinValue(0);
		yearPicker.setMaxValue(6);
		updateYearRange();
		yearPicker.setOnValueChangedListener(yearChangeListener);

		monthPicker = (NumberPicker) findViewById(R.id.np_month);
		EditText monthEdit = (EditText) monthPicker.getChildAt(0);
		monthEdit.setFocusable(false);
		monthPicker.setMaxValue(12);
		monthPicker.setMinValue(1);
		// Calendar months are 0-based and this picker is 1..12, hence the +1.
		monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
		monthPicker.setOnValueChangedListener(monthChangeListener);

		dayPicker = (NumberPicker) findViewById(R.id.np_day);
		EditText dayEdit = (EditText) dayPicker.getChildAt(0);
		dayEdit.setFocusable(false);
		// Reads monthPicker's value, so the month wheel must be set up before this line.
		dayPicker.setMaxValue(getDaysInMonth());
		dayPicker.setMinValue(1);
		dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
		dayPicker.setOnValueChangedListener(dayChangeListener);
		disableAllInput();
	}

	private void disableAllInput() {
		disableInput(yearPicker);
		disableInput(monthPicker);
		disableInput(dayPicker);
	}

	/**
	 * Works on a copy so the shared calendar keeps its year. Stepping back 4 and then forward 1
	 * before each format gives labels Y-3 .. Y+3 for calendar year Y, which puts Y at slot 3.
	 */
	private void updateYearRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(this.calendar.getTimeInMillis());
		calendar.add(Calendar.YEAR, -4);
		// yearLabels is the same array every time, so clearing first makes the picker take the
		// rewritten text.
		yearPicker.setDisplayedValues(null);
		for (int i = 0; i < 7; ++i) {
			calendar.add(Calendar.YEAR, 1);
			CharSequence sequence = DateFormat.format("yyyy", calendar);
			yearLabels[i] = (String) sequence;
		}
		yearPicker.setDisplayedValues(yearLabels);
		yearPicker.setValue(3);
		yearPicker.invalidate();
	}

	/**
	 * Month and day come straight from the pickers; nothing is sent while no listener is
	 * registered.
	 */
	public void notifyDateChanged() {
		if (null != dateChangedListener) {
			int year = calendar.get(Calendar.YEAR);
			int month = monthPicker.getValue();
			int day = dayPicker.getValue();
			dateChangedListener.onDateChanged(this, year, month, day);
		}
	}
	
	private OnDateChangedListener dateChangedListener;
	public void setOnDateChangedListener(OnDateChangedListener listener) {
		this.dateChangedListener = listener;
	}
	
	public interface OnDateChangedListener {
		public void onDateChanged(DateTimePicker picker, int year, int month, int day);
	}
}
