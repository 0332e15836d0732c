/*
 * Holds a time of day as two strings read from the weather answer; unknown keys are skipped.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Current_time {

	/**
	 * Hour (0-23) and minute as text, e.g. "5" and "31". Parse them before comparing times.
	 */
	private String hour;
	/**
	 * Integer.parseInt on this text throws NumberFormatException when it is empty or not a number,
	 * and the text is null when the key is absent.
	 */
	private String minute;

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

}
