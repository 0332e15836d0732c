/*
 * Holds the place a weather answer is shown for, as flat text fields that Jackson fills by setter
 * name. state_name and country_iso3166 therefore bind keys spelled with the same underscores.
 * Unknown keys are skipped, so new fields in the answer do not break the parse.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Display_location {

	/**
	 * All values are text, zip and coordinates included. Each is null when absent.
	 */
	private String full;
	private String city;
	private String state;
	private String state_name;
	private String country;
	private String country_iso3166;
	/**
	 * Kept as text, a zip keeps its leading zeros; "02134" would lose its first 0 if read as a
	 * number.
	 */
	private String zip;
	/**
	 * Needs Double.parseDouble before any distance math, and that parse throws on text that is
	 * empty or not a number.
	 */
	private String latitude;
	private String longitude;
	private String elevation;

	public String getFull() {
		return full;
	}

	public void setFull(String full) {
		this.full = full;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState_name() {
		return state_name;
	}

	public void setState_name(String state_name) {
		this.state_name = state_name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry_iso3166() {
		return country_iso3166;
	}

	public void setCountry_iso3166(String country_iso3166) {
		this.country_iso3166 = country_iso3166;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getElevation() {
		return elevation;
	}

	public void setElevation(String elevation) {
		this.elevation = elevation;
	}

}
