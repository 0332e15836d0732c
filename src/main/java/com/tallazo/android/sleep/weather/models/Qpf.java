/*
 * Jackson binding for one precipitation amount, held as two unparsed text values, English and
 * metric units. Unknown keys in the JSON object are skipped, so extra fields never make parsing
 * fail.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Hourly amount; the daily amounts are Qpf_allday, Qpf_day and Qpf_night, keyed in and mm.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Qpf {

	/**
	 * The same precipitation in English and metric units, as text; either is null when absent.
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
