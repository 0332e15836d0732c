/*
 * Holds a forecast day's low temperature as text. Extra keys in its JSON object are skipped rather
 * than failing the parse.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Low {

	/**
	 * The day's low temperature in both scales, as text; either is null when absent.
	 */
	private String fahrenheit;
	/**
	 * Kept as text, so a value that is not a number still parses; it has to be converted before
	 * comparing temperatures.
	 */
	private String celsius;

	public String getFahrenheit() {
		return fahrenheit;
	}

	public void setFahrenheit(String fahrenheit) {
		this.fahrenheit = fahrenheit;
	}

	public String getCelsius() {
		return celsius;
	}

	public void setCelsius(String celsius) {
		this.celsius = celsius;
	}

}
