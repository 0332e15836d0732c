/*
 * Groups the two forecast sections, txt_forecast and simpleforecast, which Jackson binds
 * recursively into their own types; each stays null when its key is missing, so callers must check
 * before descending into either.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Forecast {

	private Txt_forecast txt_forecast;
	private Simpleforecast simpleforecast;

	/**
	 * 
	 * @return simpleforecast
	 */
	public Simpleforecast getSimpleforecast() {
		return simpleforecast;
	}

	/**
	 * 
	 * @param simpleforecast
	 */
	public void setSimpleforecast(Simpleforecast simpleforecast) {
		this.simpleforecast = simpleforecast;
	}

	/**
	 * 
	 * @return txt_forecast
	 */
	public Txt_forecast getTxt_forecast() {
		return txt_forecast;
	}

	/**
	 * 
	 * @param txt_forecast
	 */
	public void setTxt_forecast(Txt_forecast txt_forecast) {
		this.txt_forecast = txt_forecast;
	}

}
