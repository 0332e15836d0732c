package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of failing the parse of a forecast day.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Date {

	/**
	 * epoch is text while day, month and year are Number. Parse it before combining it with the
	 * numeric parts.
	 */
	private String epoch;
	private String pretty;
	private Number day;
	private Number month;
	private Number year;
	private Number yday;
	private Number hour;
	/**
	 * min is text although hour and sec are Number. Parse it before building a time from these
	 * parts.
	 */
	private String min;
	private Number sec;
	/**
	 * isdst is bound as text, not boolean, so compare its content rather than testing it as a
	 * flag.
	 */
	private String isdst;
	private String monthname;
	private String weekday_short;
	private String weekday;
	private String ampm;
	private String tz_short;
	private String tz_long;

	/**
	 * 
	 * @return ampm
	 */
	public String getAmpm() {
		return ampm;
	}

	/**
	 * 
	 * @param ampm
	 */
	public void setAmpm(String ampm) {
		this.ampm = ampm;
	}

	/**
	 * 
	 * @return day
	 */
	public Number getDay() {
		return day;
	}

	/**
	 * 
	 * @param day
	 */
	public void setDay(Number day) {
		this.day = day;
	}

	/**
	 * 
	 * @return epoch
	 */
	public String getEpoch() {
		return epoch;
	}

	/**
	 * 
	 * @param epoch
	 */
	public void setEpoch(String epoch) {
		this.epoch = epoch;
	}

	/**
	 * 
	 * @return hour
	 */
	public Number getHour() {
		return hour;
	}

	/**
	 * 
	 * @param hour
	 */
	public void setHour(Number hour) {
		this.hour = hour;
	}

	/**
	 * 
	 * @return isdst
	 */
	public String getIsdst() {
		return isdst;
	}

	/**
	 * 
	 * @param isdst
	 */
	public void setIsdst(String isdst) {
		this.isdst = isdst;
	}

	/**
	 * 
	 * @return min
	 */
	public String getMin() {
		return min;
	}

	/**
	 * 
	 * @param min
	 */
	public void setMin(String min) {
		this.min = min;
	}

	/**
	 * 
	 * @return month
	 */
	public Number getMonth() {
		return month;
	}

	/**
	 * 
	 * @param month
	 */
	public void setMonth(Number month) {
		this.month = month;
	}

	/**
	 * 
	 * @return monthname
	 */
	public String getMonthname() {
		return monthname;
	}

	/**
	 * 
	 * @param monthname
	 */
	public void setMonthname(String monthname) {
		this.monthname = monthname;
	}

	/**
	 * 
	 * @return pretty
	 */
	public String getPretty() {
		return pretty;
	}

	/**
	 * 
	 * @param pretty
	 */
	public void setPretty(String pretty) {
		this.pretty = pretty;
	}

	/**
	 * 
	 * @return sec
	 */
	public Number getSec() {
		return sec;
	}

	/**
	 * 
	 * @param sec
	 */
	public void setSec(Number sec) {
		this.sec = sec;
	}

	/**
	 * 
	 * @return tz_long
	 */
	public String getTz_long() {
		return tz_long;
	}

	/**
	 * 
	 * @param tz_long
	 */
	public void setTz_long(String tz_long) {
		this.tz_long = tz_long;
	}

	/**
	 * 
	 * @return tz_short
	 */
	public String getTz_short() {
		return tz_short;
	}

	/**
	 * 
	 * @param tz_short
	 */
	public void setTz_short(String tz_short) {
		this.tz_short = tz_short;
	}

	/**
	 * 
	 * @return weekday
	 */
	public String getWeekday() {
		return weekday;
	}

	/**
	 * 
	 * @param weekday
	 */
	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	/**
	 * 
	 * @return weekday_short
	 */
	public String getWeekday_short() {
		return weekday_short;
	}

	/**
	 * 
	 * @param weekday_short
	 */
	public void setWeekday_short(String weekday_short) {
		this.weekday_short = weekday_short;
	}

	/**
	 * 
	 * @return yday
	 */
	public Number getYday() {
		return yday;
	}

	/**
	 * 
	 * @param yday
	 */
	public void setYday(Number yday) {
		this.yday = yday;
	}

	/**
	 * 
	 * @return year
	 */
	public Number getYear() {
		return year;
	}

	/**
	 * 
	 * @param year
	 */
	public void setYear(Number year) {
		this.year = year;
	}

}
