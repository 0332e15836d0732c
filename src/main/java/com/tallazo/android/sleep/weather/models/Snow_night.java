/*
 * Jackson-bound snow amounts for the night period as two Number fields, cm and in; either stays
 * null when absent.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Snow_night {

	private Number cm;
	private Number in;

	public Number getCm() {
		return cm;
	}

	public void setCm(Number cm) {
		this.cm = cm;
	}

	public Number getIn() {
		return in;
	}

	public void setIn(Number in) {
		this.in = in;
	}

}
