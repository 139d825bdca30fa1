/*
 * Mutable year, month and day holder, initialised to today with a 1-based month. Setters accept
 * any int without checks, and toString joins the parts with hyphens without padding, e.g. month 3,
 * day 7 ends in -3-7.
 */
package com.belvivio.mima.cardshow.datedialog;

import java.util.Calendar;

public class SelectedDate {
	private int year;
	private int month;
	private int day;

	public SelectedDate() {
		Calendar calendar = Calendar.getInstance();
		this.setYear(calendar.get(Calendar.YEAR));
		this.setMonth(calendar.get(Calendar.MONTH) + 1);
		this.setDay(calendar.get(Calendar.DAY_OF_MONTH));
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public String toString() {
		return getYear() + "-" + getMonth() + "-" + getDay();
	}

}
