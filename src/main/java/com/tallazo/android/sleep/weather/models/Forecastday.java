/*
 * Models one forecast period that Jackson fills through its setters: a Date record, high and low
 * objects, condition and icon text, nested qpf, snow and wind objects, and numeric period, pop and
 * humidity values. Nested records are bound recursively, and any key the JSON lacks leaves its
 * field null, so every getter can return null. The class stores references only; getters hand back
 * the same nested instances, so edits through them affect this day.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Forecastday {

	/**
	 * Date resolves to this package's Date model, not java.util.Date, because nothing here imports
	 * the latter; an added import of java.util.Date would shadow it and change what this field
	 * binds to.
	 */
	private Date date;
	/**
	 * By default, period and pop come back as Integer, Long or Double depending on how the JSON
	 * writes them, so read them with intValue() or doubleValue().
	 */
	private Number period;
	/**
	 * high and low are separate types, each bound on its own; a day may carry one without the
	 * other.
	 */
	private High high;
	private Low low;
	private String conditions;
	private String icon;
	private String icon_url;
	private String skyicon;
	private Number pop;
	/**
	 * The qpf and snow triples are six independent objects; none is computed from the others, so
	 * an allday value need not match its day and night parts.
	 */
	private Qpf_allday qpf_allday;
	private Qpf_day qpf_day;
	private Qpf_night qpf_night;
	private Snow_allday snow_allday;
	private Snow_day snow_day;
	private Snow_night snow_night;
	/**
	 * Avewind holds degrees, dir, kph and mph, while maxwind has its own type.
	 */
	private Maxwind maxwind;
	private Avewind avewind;
	/**
	 * The humidity values are stored separately; nothing enforces minhumidity <= avehumidity <=
	 * maxhumidity.
	 */
	private Number avehumidity;
	private Number maxhumidity;
	private Number minhumidity;

	/**
	 * 
	 * @return avehumidity
	 */
	public Number getAvehumidity() {
		return avehumidity;
	}

	/**
	 * 
	 * @param avehumidity
	 */
	public void setAvehumidity(Number avehumidity) {
		this.avehumidity = avehumidity;
	}

	/**
	 * 
	 * @return avewind
	 */
	public Avewind getAvewind() {
		return avewind;
	}

	/**
	 * 
	 * @param avewind
	 */
	public void setAvewind(Avewind avewind) {
		this.avewind = avewind;
	}

	/**
	 * 
	 * @return conditions
	 */
	public String getConditions() {
		return conditions;
	}

	/**
	 * 
	 * @param conditions
	 */
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	/**
	 * 
	 * @return date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * 
	 * @param date
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * 
	 * @return high
	 */
	public High getHigh() {
		return high;
	}

	/**
	 * 
	 * @param high
	 */
	public void setHigh(High high) {
		this.high = high;
	}

	/**
	 * 
	 * @return icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * 
	 * @param icon
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 
	 * @return icon_url
	 */
	public String getIcon_url() {
		return icon_url;
	}

	/**
	 * 
	 * @param icon_url
	 */
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	/**
	 * 
	 * @return low
	 */
	public Low getLow() {
		return low;
	}

	/**
	 * 
	 * @param low
	 */
	public void setLow(Low low) {
		this.low = low;
	}

	/**
	 * 
	 * @return maxhumidity
	 */
	public Number getMaxhumidity() {
		return maxhumidity;
	}

	/**
	 * 
	 * @param maxhumidity
	 */
	public void setMaxhumidity(Number maxhumidity) {
		this.maxhumidity = maxhumidity;
	}

	/**
	 * 
	 * @return maxwind
	 */
	public Maxwind getMaxwind() {
		return maxwind;
	}

	/**
	 * 
	 * @param maxwind
	 */
	public void setMaxwind(Maxwind maxwind) {
		this.maxwind = maxwind;
	}

	/**
	 * 
	 * @return minhumidity
	 */
	public Number getMinhumidity() {
		return minhumidity;
	}

	/**
	 * 
	 * @param minhumidity
	 */
	public void setMinhumidity(Number minhumidity) {
		this.minhumidity = minhumidity;
	}

	/**
	 * 
	 * @return period
	 */
	public Number getPeriod() {
		return period;
	}

	/**
	 * 
	 * @param period
	 */
	public void setPeriod(Number period) {
		this.period = period;
	}

	/**
	 * 
	 * @return pop
	 */
	public Number getPop() {
		// Returns null when the key was missing, so unboxing through intValue() needs a null check
		// first.
		return pop;
	}

	/**
	 * 
	 * @param pop
	 */
	public void setPop(Number pop) {
		this.pop = pop;
	}

	/**
	 * 
	 * @return qpf_allday
	 */
	public Qpf_allday getQpf_allday() {
		return qpf_allday;
	}

	/**
	 * 
	 * @param qpf_allday
	 */
	public void setQpf_allday(Qpf_allday qpf_allday) {
		this.qpf_allday = qpf_allday;
	}

	/**
	 * 
	 * @return qpf_day
	 */
	public Qpf_day getQpf_day() {
		return qpf_day;
	}

	/**
	 * 
	 * @param qpf_day
	 */
	public void setQpf_day(Qpf_day qpf_day) {
		this.qpf_day = qpf_day;
	}

	/**
	 * 
	 * @return qpf_night
	 */
	public Qpf_night getQpf_night() {
		return qpf_night;
	}

	/**
	 * 
	 * @param qpf_night
	 */
	public void setQpf_night(Qpf_night qpf_night) {
		this.qpf_night = qpf_night;
	}

	/**
	 * 
	 * @return skyicon
	 */
	public String getSkyicon() {
		return skyicon;
	}

	/**
	 * 
	 * @param skyicon
	 */
	public void setSkyicon(String skyicon) {
		this.skyicon = skyicon;
	}

	/**
	 * 
	 * @return snow_allday
	 */
	public Snow_allday getSnow_allday() {
		return snow_allday;
	}

	/**
	 * 
	 * @param snow_allday
	 */
	public void setSnow_allday(Snow_allday snow_allday) {
		this.snow_allday = snow_allday;
	}

	/**
	 * 
	 * @return snow_day
	 */
	public Snow_day getSnow_day() {
		return snow_day;
	}

	/**
	 * 
	 * @param snow_day
	 */
	public void setSnow_day(Snow_day snow_day) {
		this.snow_day = snow_day;
	}

	/**
	 * 
	 * @return snow_night
	 */
	public Snow_night getSnow_night() {
		return snow_night;
	}

	/**
	 * 
	 * @param snow_night
	 */
	public void setSnow_night(Snow_night snow_night) {
		this.snow_night = snow_night;
	}

}
