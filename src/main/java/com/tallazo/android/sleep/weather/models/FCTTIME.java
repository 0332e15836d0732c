/*
 * Holds one time record that Jackson fills through the setters below, with every value, even hour,
 * min, year and epoch, kept as a String exactly as received. Nothing is parsed, derived or
 * cross-checked, so pairs such as hour and hour_padded or mon and mon_padded are independent and
 * may disagree. Unlike the Date model, which types day, month, year, hour and sec as Number, this
 * class leaves callers to parse before any arithmetic or numeric ordering.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown keys are skipped, so a field added to the source JSON needs a new setter here before it
 * is read at all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FCTTIME {
	
	/**
	 * A JSON number under a String field is accepted and kept as its text, so these fields bind
	 * whether the source quotes them or not.
	 */
	private String hour;
	private String hour_padded;
	private String min;
	private String sec;
	/**
	 * Text, so ordering two records by this value needs Long.parseLong first: as strings, "999"
	 * sorts after "1000".
	 */
	private String epoch;
	private String pretty;
	private String civil;
	private String month_name;
	private String month_name_abbrev;
	private String weekday_name;
	private String weekday_name_night;
	private String weekday_name_abbrev;
	private String weekday_name_unlang;
	private String weekday_name_night_unlang;
	private String ampm;
	private String tz;
	private String age;
	private String mday;
	private String mday_padded;
	private String mon;
	private String mon_padded;
	private String mon_abbrev;
	private String year;
	private String yday;
	private String isdst;
	
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getAmpm() {
		return ampm;
	}
	public void setAmpm(String ampm) {
		this.ampm = ampm;
	}
	public String getCivil() {
		return civil;
	}
	public void setCivil(String civil) {
		this.civil = civil;
	}
	public String getEpoch() {
		return epoch;
	}
	public void setEpoch(String epoch) {
		this.epoch = epoch;
	}
	/**
	 * Returns text; compare with getHour_padded() only after parsing both, since as strings "7"
	 * and "07" are not equal even though both parse to 7.
	 */
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
	public String getHour_padded() {
		return hour_padded;
	}
	public void setHour_padded(String hour_padded) {
		this.hour_padded = hour_padded;
	}
	public String getIsdst() {
		return isdst;
	}
	public void setIsdst(String isdst) {
		this.isdst = isdst;
	}
	public String getMday() {
		return mday;
	}
	public void setMday(String mday) {
		this.mday = mday;
	}
	public String getMday_padded() {
		return mday_padded;
	}
	public void setMday_padded(String mday_padded) {
		this.mday_padded = mday_padded;
	}
	public String getMin() {
		return min;
	}
	public void setMin(String min) {
		this.min = min;
	}
	public String getMon() {
		return mon;
	}
	public void setMon(String mon) {
		this.mon = mon;
	}
	public String getMon_abbrev() {
		return mon_abbrev;
	}
	public void setMon_abbrev(String mon_abbrev) {
		this.mon_abbrev = mon_abbrev;
	}
	public String getMon_padded() {
		return mon_padded;
	}
	public void setMon_padded(String mon_padded) {
		this.mon_padded = mon_padded;
	}
	public String getMonth_name() {
		return month_name;
	}
	public void setMonth_name(String month_name) {
		this.month_name = month_name;
	}
	public String getMonth_name_abbrev() {
		return month_name_abbrev;
	}
	public void setMonth_name_abbrev(String month_name_abbrev) {
		this.month_name_abbrev = month_name_abbrev;
	}
	public String getPretty() {
		return pretty;
	}
	public void setPretty(String pretty) {
		this.pretty = pretty;
	}
	public String getSec() {
		return sec;
	}
	public void setSec(String sec) {
		this.sec = sec;
	}
	public String getTz() {
		return tz;
	}
	public void setTz(String tz) {
		this.tz = tz;
	}
	public String getWeekday_name() {
		return weekday_name;
	}
	public void setWeekday_name(String weekday_name) {
		this.weekday_name = weekday_name;
	}
	public String getWeekday_name_abbrev() {
		return weekday_name_abbrev;
	}
	public void setWeekday_name_abbrev(String weekday_name_abbrev) {
		this.weekday_name_abbrev = weekday_name_abbrev;
	}
	public String getWeekday_name_night() {
		return weekday_name_night;
	}
	public void setWeekday_name_night(String weekday_name_night) {
		this.weekday_name_night = weekday_name_night;
	}
	public String getWeekday_name_night_unlang() {
		return weekday_name_night_unlang;
	}
	public void setWeekday_name_night_unlang(String weekday_name_night_unlang) {
		this.weekday_name_night_unlang = weekday_name_night_unlang;
	}
	public String getWeekday_name_unlang() {
		return weekday_name_unlang;
	}
	public void setWeekday_name_unlang(String weekday_name_unlang) {
		this.weekday_name_unlang = weekday_name_unlang;
	}
	public String getYday() {
		return yday;
	}
	public void setYday(String yday) {
		this.yday = yday;
	}
	public String getYear() {
		return year;
	}
	/**
	 * Stores the text unchecked; an empty or non-numeric year is kept and fails only where a
	 * caller parses it.
	 */
	public void setYear(String year) {
		this.year = year;
	}

}
