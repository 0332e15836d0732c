/*
 * Jackson-bound pair of Number values, in and mm, for the daytime figure; a missing key leaves its
 * field null.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Qpf_day {

	private Number in;
	private Number mm;

	public Number getIn() {
		return in;
	}

	public void setIn(Number in) {
		this.in = in;
	}

	public Number getMm() {
		return mm;
	}

	public void setMm(Number mm) {
		this.mm = mm;
	}

}
