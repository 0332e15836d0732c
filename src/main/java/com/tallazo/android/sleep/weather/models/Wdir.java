/*
 * Jackson binding for wind direction, holding the compass name and the bearing as unparsed text.
 * Keys other than dir and degrees are ignored during parsing.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Wdir {

	/**
	 * Compass direction and bearing, both as text, unlike Maxwind where degrees is a Number.
	 */
	private String dir;
	private String degrees;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getDegrees() {
		return degrees;
	}

	public void setDegrees(String degrees) {
		this.degrees = degrees;
	}

}
