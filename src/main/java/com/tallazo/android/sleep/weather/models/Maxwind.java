/*
 * Maximum wind reading bound by Jackson: direction as text, and degrees, kph and mph as Number, so
 * callers convert with intValue or doubleValue and must check for null when a key is absent.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Maxwind {

	private Number degrees;
	private String dir;
	private Number kph;
	private Number mph;

	public Number getDegrees() {
		return degrees;
	}

	public void setDegrees(Number degrees) {
		this.degrees = degrees;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public Number getKph() {
		return kph;
	}

	public void setKph(Number kph) {
		this.kph = kph;
	}

	public Number getMph() {
		return mph;
	}

	public void setMph(Number mph) {
		this.mph = mph;
	}

}
