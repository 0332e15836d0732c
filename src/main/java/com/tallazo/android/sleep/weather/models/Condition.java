/*
 * Gives Jackson the root of one weather answer. The name of each setter, underscores included, is
 * the JSON key it binds; for example, setCurrent_observation takes "current_observation".
 * hourly_forecast is read from a JSON array into a List, and the other parts are single nested
 * objects.
 */
package com.tallazo.android.sleep.weather.models;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Root of the whole API response. Unknown top-level keys (other features) are skipped instead of
 * failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Condition {

	/**
	 * Null when the answer has no "response" object.
	 */
	private WudergroundApiResponse response;
	/**
	 * The geolookup result. Every part stays null when its key is missing, so check each one before
	 * descending into it.
	 */
	private Observation_location location;
	private Current_observation current_observation;
	private Forecast forecast;
	private Moon_phase moon_phase;
	/**
	 * Null, not empty, when the key is missing; an empty JSON array gives an empty list.
	 */
	private List<Hourly_forecast> hourly_forecast;

	public WudergroundApiResponse getResponse() {
		return response;
	}

	public void setResponse(WudergroundApiResponse response) {
		this.response = response;
	}

	public Observation_location getLocation() {
		return location;
	}

	public void setLocation(Observation_location location) {
		this.location = location;
	}

	public Current_observation getCurrent_observation() {
		return current_observation;
	}

	public void setCurrent_observation(Current_observation current_observation) {
		this.current_observation = current_observation;
	}

	public Forecast getForecast() {
		return forecast;
	}

	public void setForecast(Forecast forecast) {
		this.forecast = forecast;
	}

	public Moon_phase getMoon_phase() {
		return moon_phase;
	}

	public void setMoon_phase(Moon_phase moon_phase) {
		this.moon_phase = moon_phase;
	}

	public List<Hourly_forecast> getHourly_forecast() {
		return hourly_forecast;
	}

	public void setHourly_forecast(List<Hourly_forecast> hourly_forecast) {
		this.hourly_forecast = hourly_forecast;
	}

}
