/*
 * Jackson binding for a wind speed in both unit systems, kept as text. Other keys are ignored, and
 * a missing key leaves its field null.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Wspd {

	/**
	 * The same wind speed in English and metric units, as text; either is null when absent.
	 */
	private String english;
	private String metric;

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getMetric() {
		return metric;
	}

	public void setMetric(String metric) {
		this.metric = metric;
	}

}
