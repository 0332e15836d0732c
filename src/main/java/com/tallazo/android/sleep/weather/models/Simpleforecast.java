/*
 * Jackson binding for the forecast object's daily list. Every key other than forecastday is
 * ignored, so the object parses to that list or to null.
 */
package com.tallazo.android.sleep.weather.models;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Simpleforecast {

	/**
	 * One entry per day, today first. Null when the key is absent.
	 */
	private List<Forecastday> forecastday;

	public List<Forecastday> getForecastday() {
		return forecastday;
	}

	public void setForecastday(List<Forecastday> forecastday) {
		this.forecastday = forecastday;
	}

}
