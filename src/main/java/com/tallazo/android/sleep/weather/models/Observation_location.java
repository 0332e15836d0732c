/*
 * Holds the geolookup place of a weather answer, the object Condition keeps as location. Fields
 * bind by setter name, so country_iso3166 matches the underscored key, and unknown keys are
 * skipped. Unlike Display_location, it has no zip or state_name.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Observation_location {

	/**
	 * All values are text, coordinates and elevation included. Each is null when absent.
	 */
	private String full;
	private String city;
	private String state;
	private String country;
	private String country_iso3166;
	/**
	 * Kept as text, so Double.parseDouble has to succeed before comparing or computing with it; a
	 * missing key leaves null.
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
