/*
 * Plain holder for a date string with its timezone type and timezone name.
 */
package com.solbevex.service.models;

public class Created {
	private String date;
	private long timezone_type;
	private String timezone;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getTimezone_type() {
		return timezone_type;
	}

	/**
	 * Takes an int and widens it into the long field.
	 */
	public void setTimezone_type(int timezone_type) {
		this.timezone_type = timezone_type;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

}
