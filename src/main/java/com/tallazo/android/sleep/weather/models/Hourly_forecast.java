/*
 * Holds one hourly forecast entry as Jackson binds it from weather JSON. Simple readings such as
 * condition, humidity, pop, sky, uvi and wx stay as text, while dewpoint, feelslike, heatindex,
 * qpf, snow, temp, wdir, windchill and wspd each map to their own nested model type. Jackson fills
 * the object through the public setters. Any key missing from the JSON leaves its field null, so
 * readers must check a getter's result before using it.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Keys this class does not model are skipped during binding instead of making Jackson throw, so
 * extra fields in an entry do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Hourly_forecast {

	private FCTTIME fCTTIME;  
	private String condition;   
	private Dewpoint dewpoint;  
	private String fctcode;  
	private Feelslike feelslike;  
	private Heatindex heatindex;  
	/**
	 * Kept as a String, so a numeric reading needs parsing by the caller, and an absent key stays
	 * null rather than zero.
	 */
	private String humidity;  
	private String icon;  
	private String icon_url;  
	private String pop;  
	private Qpf qpf;  
	private String sky;  
	private Snow snow;  
	private Temp temp;  
	private String uvi;  
	private Wdir wdir;  
	private Windchill windchill;  
	private Wspd wspd;  
	private String wx;  
  
	public FCTTIME getFCTTIME() {
		return fCTTIME;
	}
	public void setFCTTIME(FCTTIME fCTTIME) {
		this.fCTTIME = fCTTIME;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public Dewpoint getDewpoint() {
		return dewpoint;
	}
	public void setDewpoint(Dewpoint dewpoint) {
		this.dewpoint = dewpoint;
	}
	public String getFctcode() {
		return fctcode;
	}
	public void setFctcode(String fctcode) {
		this.fctcode = fctcode;
	}
	public Feelslike getFeelslike() {
		return feelslike;
	}
	public void setFeelslike(Feelslike feelslike) {
		this.feelslike = feelslike;
	}
	public Heatindex getHeatindex() {
		return heatindex;
	}
	public void setHeatindex(Heatindex heatindex) {
		this.heatindex = heatindex;
	}
	public String getHumidity() {
		return humidity;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public String getPop() {
		return pop;
	}
	public void setPop(String pop) {
		this.pop = pop;
	}
	public Qpf getQpf() {
		return qpf;
	}
	public void setQpf(Qpf qpf) {
		this.qpf = qpf;
	}
	public String getSky() {
		return sky;
	}
	public void setSky(String sky) {
		this.sky = sky;
	}
	public Snow getSnow() {
		return snow;
	}
	public void setSnow(Snow snow) {
		this.snow = snow;
	}
	public Temp getTemp() {
		return temp;
	}
	public void setTemp(Temp temp) {
		this.temp = temp;
	}
	public String getUvi() {
		return uvi;
	}
	public void setUvi(String uvi) {
		this.uvi = uvi;
	}
	public Wdir getWdir() {
		return wdir;
	}
	public void setWdir(Wdir wdir) {
		this.wdir = wdir;
	}
	public Windchill getWindchill() {
		return windchill;
	}
	public void setWindchill(Windchill windchill) {
		this.windchill = windchill;
	}
	public Wspd getWspd() {
		return wspd;
	}
	public void setWspd(Wspd wspd) {
		this.wspd = wspd;
	}
	public String getWx() {
		return wx;
	}
	public void setWx(String wx) {
		this.wx = wx;
	}
	
	
	
	
}
