/*
 * Jackson binding for the text forecast object that keeps only its date string. A missing date key
 * leaves the field null.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Only the date is bound. The text forecastday list is nothing the app reads, so it is skipped
 * with the other unknown keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Txt_forecast {

	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
