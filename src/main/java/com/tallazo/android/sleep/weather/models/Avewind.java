/*
 * Holds one Avewind record that Jackson fills through the setters below: degrees, kph and mph as
 * Number, of whichever subtype the parser chose, and dir as text. Fields stay null when their key
 * is missing, and keys with no matching setter are skipped.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Avewind {

	private Number degrees;
	private String dir;
	private Number kph;
	private Number mph;

	/**
	 * 
	 * @return degrees
	 */
	public Number getDegrees() {
		return degrees;
	}

	/**
	 * 
	 * @param degrees
	 */
	public void setDegrees(Number degrees) {
		this.degrees = degrees;
	}

	/**
	 * 
	 * @return dir
	 */
	public String getDir() {
		return dir;
	}

	/**
	 * 
	 * @param dir
	 */
	public void setDir(String dir) {
		this.dir = dir;
	}

	/**
	 * 
	 * @return kph
	 */
	public Number getKph() {
		return kph;
	}

	/**
	 * 
	 * @param kph
	 */
	public void setKph(Number kph) {
		this.kph = kph;
	}

	/**
	 * 
	 * @return mph
	 */
	public Number getMph() {
		return mph;
	}

	/**
	 * 
	 * @param mph
	 */
	public void setMph(Number mph) {
		this.mph = mph;
	}

}
