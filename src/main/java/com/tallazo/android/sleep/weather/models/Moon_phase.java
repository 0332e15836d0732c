/*
 * Moon data bound by Jackson from the weather JSON. The moon's age and its illuminated percentage
 * arrive as text, while current time, sunrise and sunset each bind into a nested model. Getters
 * return null for any key the response omits, so a caller must check before reading a nested
 * object's fields.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Like its sibling models this class ignores keys it does not model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Moon_phase {

	private String ageOfMoon;
	private Current_time current_time;
	/**
	 * Kept as a String, so the percentage needs parsing before any arithmetic.
	 */
	private String percentIlluminated;
	private Sunrise sunrise;
	private Sunset sunset;

	public String getAgeOfMoon() {
		return ageOfMoon;
	}

	public void setAgeOfMoon(String ageOfMoon) {
		this.ageOfMoon = ageOfMoon;
	}

	public Current_time getCurrent_time() {
		return current_time;
	}

	public void setCurrent_time(Current_time current_time) {
		this.current_time = current_time;
	}

	public String getPercentIlluminated() {
		return percentIlluminated;
	}

	public void setPercentIlluminated(String percentIlluminated) {
		this.percentIlluminated = percentIlluminated;
	}

	public Sunrise getSunrise() {
		return sunrise;
	}

	public void setSunrise(Sunrise sunrise) {
		this.sunrise = sunrise;
	}

	public Sunset getSunset() {
		return sunset;
	}

	public void setSunset(Sunset sunset) {
		this.sunset = sunset;
	}

}
