/*
 * Binds a single hourly value as a Number, null when the key is absent; other keys are ignored.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Features {

	private Number hourly;

	/**
	 * 
	 * @return hourly
	 */
	public Number getHourly() {
		return hourly;
	}

	/**
	 * 
	 * @param hourly
	 */
	public void setHourly(Number hourly) {
		this.hourly = hourly;
	}

}
