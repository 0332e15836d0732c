/*
 * Models one current-conditions record that Jackson builds from JSON: the object is created empty,
 * then the setter whose name matches each key is called, so the setter names, not the private
 * fields, decide which keys are read. Nested display_location, observation_location, estimated and
 * image objects are bound recursively into their own model types. Readings arrive either as
 * Number, where the field is typed so, or as raw text, so related values such as wind_mph and
 * wind_gust_mph need different handling. Nothing is validated or derived; every getter returns
 * what was stored, or null.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * With ignoreUnknown set, a JSON key that matches no setter is dropped instead of failing the
 * whole parse, which also means a renamed setter silently stops reading its key rather than
 * raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Current_observation {

	/**
	 * When the key is absent or holds JSON null, this reference stays null, so callers must check
	 * it before reading anything inside it.
	 */
	private Display_location display_location;
	private Observation_location observation_location;
	/**
	 * Estimated declares no properties, so any object under this key becomes an empty instance;
	 * only whether it is null says anything.
	 */
	private Estimated estimated;
	private String station_id;
	/**
	 * The observation and local times are all kept as text exactly as received; nothing here
	 * parses them or checks that the epoch and formatted forms agree.
	 */
	private String observation_time;
	private String observation_time_rfc822;
	/**
	 * Stored as a String, so time arithmetic needs a parse such as Long.parseLong first; a
	 * non-numeric value surfaces only at that parse, since binding into a String accepts any
	 * scalar.
	 */
	private String observation_epoch;
	private String local_time_rfc822;
	private String local_epoch;
	private String local_tz_short;
	private String local_tz_long;
	/**
	 * The offset stays text, so turning it into a numeric offset is left to callers.
	 */
	private String local_tz_offset;
	private String weather;
	private String temperature_string;
	/**
	 * By default, whole-number JSON values land here as Integer or Long and fractional ones as
	 * Double, so a reading of 21 and one of 21.5 come back as different subtypes; read them with
	 * intValue() or doubleValue() rather than casting.
	 */
	private Number temp_f;
	private Number temp_c;
	/**
	 * Kept as the raw text from the JSON; any numeric use needs parsing first.
	 */
	private String relative_humidity;
	private String wind_string;
	private String wind_dir;
	/**
	 * wind_degrees, wind_mph and wind_kph are Number while the two gust fields below are String,
	 * so the same arithmetic needs a Number call on one and a parse on the other.
	 */
	private Number wind_degrees;
	private Number wind_mph;
	private Number wind_kph;
	/**
	 * A JSON number under these keys is still accepted and kept as its text, because binding into
	 * a String takes any scalar value.
	 */
	private String wind_gust_mph;
	private String wind_gust_kph;
	/**
	 * All three pressure fields are text only; nothing here converts between pressure_mb and
	 * pressure_in or checks them.
	 */
	private String pressure_mb;
	private String pressure_in;
	private String pressure_trend;
	private String dewpoint_string;
	/**
	 * Only the dewpoint pair is numeric; the heat index and windchill pairs further down keep the
	 * same _f/_c layout as Strings.
	 */
	private Number dewpoint_f;
	private Number dewpoint_c;
	private String heat_index_string;
	/**
	 * Stored as text, so unlike dewpoint_f these need parsing, and any non-numeric text they carry
	 * survives binding unchanged.
	 */
	private String heat_index_f;
	private String heat_index_c;
	private String windchill_string;
	private String windchill_f;
	private String windchill_c;
	/**
	 * Visibility, solarradiation and uV are all text, so numeric use needs a parse in the caller.
	 */
	private String visibility_mi;
	private String visibility_km;
	private String solarradiation;
	/**
	 * Jackson reaches this private field only through getUV and setUV, so the JSON key it fills is
	 * the one derived from those accessor names, not from the field name.
	 */
	private String uV;
	/**
	 * precip_1hr_* and precip_today_* are all text, and none is derived from another here.
	 */
	private String precip_1hr_string;
	private String precip_1hr_in;
	private String precip_1hr_metric;
	private String precip_today_string;
	private String precip_today_in;
	private String precip_today_metric;
	/**
	 * Nested Image object, null when absent; its contents come from Image's own binding.
	 */
	private Image image;
	/**
	 * The icon name and the URLs below are stored as received; nothing checks that they are
	 * well-formed.
	 */
	private String icon;
	private String icon_url;
	private String forecast_url;
	private String history_url;
	private String ob_url;

	public String getUV() {
		return uV;
	}

	public void setUV(String UV) {
		// Stores the given text as is; the parameter name plays no part in binding, only the
		// method name does.
		this.uV = UV;
	}

	/**
	 * 
	 * @return dewpoint_c
	 */
	public Number getDewpoint_c() {
		// Returns the stored Number, or null if the key was absent, so check for null before
		// calling doubleValue().
		return dewpoint_c;
	}

	/**
	 * 
	 * @param dewpoint_c
	 */
	public void setDewpoint_c(Number dewpoint_c) {
		this.dewpoint_c = dewpoint_c;
	}

	/**
	 * 
	 * @return dewpoint_f
	 */
	public Number getDewpoint_f() {
		return dewpoint_f;
	}

	/**
	 * 
	 * @param dewpoint_f
	 */
	public void setDewpoint_f(Number dewpoint_f) {
		this.dewpoint_f = dewpoint_f;
	}

	/**
	 * 
	 * @return dewpoint_string
	 */
	public String getDewpoint_string() {
		return dewpoint_string;
	}

	/**
	 * 
	 * @param dewpoint_string
	 */
	public void setDewpoint_string(String dewpoint_string) {
		this.dewpoint_string = dewpoint_string;
	}

	/**
	 * 
	 * @return display_location
	 */
	public Display_location getDisplay_location() {
		// Returns the nested instance itself, so changes made through it are seen by every holder
		// of this observation.
		return display_location;
	}

	/**
	 * 
	 * @param display_location
	 */
	public void setDisplay_location(Display_location display_location) {
		// Keeps a reference to the given object rather than a copy.
		this.display_location = display_location;
	}

	/**
	 * 
	 * @return estimated
	 */
	public Estimated getEstimated() {
		return estimated;
	}

	/**
	 * 
	 * @param estimated
	 */
	public void setEstimated(Estimated estimated) {
		this.estimated = estimated;
	}

	/**
	 * 
	 * @return forecast_url
	 */
	public String getForecast_url() {
		return forecast_url;
	}

	/**
	 * 
	 * @param forecast_url
	 */
	public void setForecast_url(String forecast_url) {
		this.forecast_url = forecast_url;
	}

	/**
	 * 
	 * @return heat_index_c
	 */
	public String getHeat_index_c() {
		return heat_index_c;
	}

	/**
	 * 
	 * @param heat_index_c
	 */
	public void setHeat_index_c(String heat_index_c) {
		this.heat_index_c = heat_index_c;
	}

	/**
	 * 
	 * @return heat_index_f
	 */
	public String getHeat_index_f() {
		return heat_index_f;
	}

	/**
	 * 
	 * @param heat_index_f
	 */
	public void setHeat_index_f(String heat_index_f) {
		this.heat_index_f = heat_index_f;
	}

	/**
	 * 
	 * @return heat_index_string
	 */
	public String getHeat_index_string() {
		return heat_index_string;
	}

	/**
	 * 
	 * @param heat_index_string
	 */
	public void setHeat_index_string(String heat_index_string) {
		this.heat_index_string = heat_index_string;
	}

	/**
	 * 
	 * @return history_url
	 */
	public String getHistory_url() {
		return history_url;
	}

	/**
	 * 
	 * @param history_url
	 */
	public void setHistory_url(String history_url) {
		this.history_url = history_url;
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
	 * @return image
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * 
	 * @param image
	 */
	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * 
	 * @return local_epoch
	 */
	public String getLocal_epoch() {
		// Returns the epoch as text; parse it before comparing times, because string comparison
		// orders by characters, e.g. "9" sorts after "10".
		return local_epoch;
	}

	/**
	 * 
	 * @param local_epoch
	 */
	public void setLocal_epoch(String local_epoch) {
		this.local_epoch = local_epoch;
	}

	/**
	 * 
	 * @return local_time_rfc822
	 */
	public String getLocal_time_rfc822() {
		return local_time_rfc822;
	}

	/**
	 * 
	 * @param local_time_rfc822
	 */
	public void setLocal_time_rfc822(String local_time_rfc822) {
		this.local_time_rfc822 = local_time_rfc822;
	}

	/**
	 * 
	 * @return local_tz_long
	 */
	public String getLocal_tz_long() {
		return local_tz_long;
	}

	/**
	 * 
	 * @param local_tz_long
	 */
	public void setLocal_tz_long(String local_tz_long) {
		this.local_tz_long = local_tz_long;
	}

	/**
	 * 
	 * @return local_tz_offset
	 */
	public String getLocal_tz_offset() {
		return local_tz_offset;
	}

	/**
	 * 
	 * @param local_tz_offset
	 */
	public void setLocal_tz_offset(String local_tz_offset) {
		this.local_tz_offset = local_tz_offset;
	}

	/**
	 * 
	 * @return local_tz_short
	 */
	public String getLocal_tz_short() {
		return local_tz_short;
	}

	/**
	 * 
	 * @param local_tz_short
	 */
	public void setLocal_tz_short(String local_tz_short) {
		this.local_tz_short = local_tz_short;
	}

	/**
	 * 
	 * @return ob_url
	 */
	public String getOb_url() {
		return ob_url;
	}

	/**
	 * 
	 * @param ob_url
	 */
	public void setOb_url(String ob_url) {
		this.ob_url = ob_url;
	}

	/**
	 * 
	 * @return observation_epoch
	 */
	public String getObservation_epoch() {
		// Same text form as local_epoch; the two are stored independently and nothing keeps them
		// consistent.
		return observation_epoch;
	}

	/**
	 * 
	 * @param observation_epoch
	 */
	public void setObservation_epoch(String observation_epoch) {
		this.observation_epoch = observation_epoch;
	}

	/**
	 * 
	 * @return observation_location
	 */
	public Observation_location getObservation_location() {
		return observation_location;
	}

	/**
	 * 
	 * @param observation_location
	 */
	public void setObservation_location(
			Observation_location observation_location) {
		this.observation_location = observation_location;
	}

	/**
	 * 
	 * @return observation_time
	 */
	public String getObservation_time() {
		return observation_time;
	}

	/**
	 * 
	 * @param observation_time
	 */
	public void setObservation_time(String observation_time) {
		this.observation_time = observation_time;
	}

	/**
	 * 
	 * @return observation_time_rfc822
	 */
	public String getObservation_time_rfc822() {
		return observation_time_rfc822;
	}

	/**
	 * 
	 * @param observation_time_rfc822
	 */
	public void setObservation_time_rfc822(String observation_time_rfc822) {
		this.observation_time_rfc822 = observation_time_rfc822;
	}

	/**
	 * 
	 * @return precip_1hr_in
	 */
	public String getPrecip_1hr_in() {
		return precip_1hr_in;
	}

	/**
	 * 
	 * @param precip_1hr_in
	 */
	public void setPrecip_1hr_in(String precip_1hr_in) {
		this.precip_1hr_in = precip_1hr_in;
	}

	/**
	 * 
	 * @return precip_1hr_metric
	 */
	public String getPrecip_1hr_metric() {
		return precip_1hr_metric;
	}

	/**
	 * 
	 * @param precip_1hr_metric
	 */
	public void setPrecip_1hr_metric(String precip_1hr_metric) {
		this.precip_1hr_metric = precip_1hr_metric;
	}

	/**
	 * 
	 * @return precip_1hr_string
	 */
	public String getPrecip_1hr_string() {
		return precip_1hr_string;
	}

	/**
	 * 
	 * @param precip_1hr_string
	 */
	public void setPrecip_1hr_string(String precip_1hr_string) {
		this.precip_1hr_string = precip_1hr_string;
	}

	/**
	 * 
	 * @return precip_today_in
	 */
	public String getPrecip_today_in() {
		return precip_today_in;
	}

	/**
	 * 
	 * @param precip_today_in
	 */
	public void setPrecip_today_in(String precip_today_in) {
		this.precip_today_in = precip_today_in;
	}

	/**
	 * 
	 * @return precip_today_metric
	 */
	public String getPrecip_today_metric() {
		return precip_today_metric;
	}

	/**
	 * 
	 * @param precip_today_metric
	 */
	public void setPrecip_today_metric(String precip_today_metric) {
		this.precip_today_metric = precip_today_metric;
	}

	/**
	 * 
	 * @return precip_today_string
	 */
	public String getPrecip_today_string() {
		return precip_today_string;
	}

	/**
	 * 
	 * @param precip_today_string
	 */
	public void setPrecip_today_string(String precip_today_string) {
		this.precip_today_string = precip_today_string;
	}

	/**
	 * 
	 * @return pressure_in
	 */
	public String getPressure_in() {
		return pressure_in;
	}

	/**
	 * 
	 * @param pressure_in
	 */
	public void setPressure_in(String pressure_in) {
		this.pressure_in = pressure_in;
	}

	/**
	 * 
	 * @return pressure_mb
	 */
	public String getPressure_mb() {
		return pressure_mb;
	}

	/**
	 * 
	 * @param pressure_mb
	 */
	public void setPressure_mb(String pressure_mb) {
		this.pressure_mb = pressure_mb;
	}

	/**
	 * 
	 * @return pressure_trend
	 */
	public String getPressure_trend() {
		return pressure_trend;
	}

	/**
	 * 
	 * @param pressure_trend
	 */
	public void setPressure_trend(String pressure_trend) {
		this.pressure_trend = pressure_trend;
	}

	/**
	 * 
	 * @return relative_humidity
	 */
	public String getRelative_humidity() {
		return relative_humidity;
	}

	/**
	 * 
	 * @param relative_humidity
	 */
	public void setRelative_humidity(String relative_humidity) {
		this.relative_humidity = relative_humidity;
	}

	/**
	 * 
	 * @return solarradiation
	 */
	public String getSolarradiation() {
		return solarradiation;
	}

	/**
	 * 
	 * @param solarradiation
	 */
	public void setSolarradiation(String solarradiation) {
		this.solarradiation = solarradiation;
	}

	/**
	 * 
	 * @return station_id
	 */
	public String getStation_id() {
		return station_id;
	}

	/**
	 * 
	 * @param station_id
	 */
	public void setStation_id(String station_id) {
		this.station_id = station_id;
	}

	/**
	 * 
	 * @return temp_c
	 */
	public Number getTemp_c() {
		// temp_c and temp_f are stored separately, so nothing converts one from the other or keeps
		// them in step.
		return temp_c;
	}

	/**
	 * 
	 * @param temp_c
	 */
	public void setTemp_c(Number temp_c) {
		this.temp_c = temp_c;
	}

	/**
	 * 
	 * @return temp_f
	 */
	public Number getTemp_f() {
		return temp_f;
	}

	/**
	 * 
	 * @param temp_f
	 */
	public void setTemp_f(Number temp_f) {
		this.temp_f = temp_f;
	}

	/**
	 * 
	 * @return temperature_string
	 */
	public String getTemperature_string() {
		return temperature_string;
	}

	/**
	 * 
	 * @param temperature_string
	 */
	public void setTemperature_string(String temperature_string) {
		this.temperature_string = temperature_string;
	}

	/**
	 * 
	 * @return visibility_km
	 */
	public String getVisibility_km() {
		return visibility_km;
	}

	/**
	 * 
	 * @param visibility_km
	 */
	public void setVisibility_km(String visibility_km) {
		this.visibility_km = visibility_km;
	}

	/**
	 * 
	 * @return visibility_mi
	 */
	public String getVisibility_mi() {
		return visibility_mi;
	}

	/**
	 * 
	 * @param visibility_mi
	 */
	public void setVisibility_mi(String visibility_mi) {
		this.visibility_mi = visibility_mi;
	}

	/**
	 * 
	 * @return weather
	 */
	public String getWeather() {
		return weather;
	}

	/**
	 * 
	 * @param weather
	 */
	public void setWeather(String weather) {
		this.weather = weather;
	}

	/**
	 * 
	 * @return wind_degrees
	 */
	public Number getWind_degrees() {
		// Numeric, unlike wind_dir, which is separate text; the class never derives one from the
		// other.
		return wind_degrees;
	}

	/**
	 * 
	 * @param wind_degrees
	 */
	public void setWind_degrees(Number wind_degrees) {
		this.wind_degrees = wind_degrees;
	}

	/**
	 * 
	 * @return wind_dir
	 */
	public String getWind_dir() {
		return wind_dir;
	}

	/**
	 * 
	 * @param wind_dir
	 */
	public void setWind_dir(String wind_dir) {
		this.wind_dir = wind_dir;
	}

	/**
	 * 
	 * @return wind_gust_kph
	 */
	public String getWind_gust_kph() {
		// Returns text, so a numeric comparison with getWind_kph() needs a parse first, e.g.
		// Double.parseDouble on this value.
		return wind_gust_kph;
	}

	/**
	 * 
	 * @param wind_gust_kph
	 */
	public void setWind_gust_kph(String wind_gust_kph) {
		this.wind_gust_kph = wind_gust_kph;
	}

	/**
	 * 
	 * @return wind_gust_mph
	 */
	public String getWind_gust_mph() {
		return wind_gust_mph;
	}

	/**
	 * 
	 * @param wind_gust_mph
	 */
	public void setWind_gust_mph(String wind_gust_mph) {
		this.wind_gust_mph = wind_gust_mph;
	}

	/**
	 * 
	 * @return wind_kph
	 */
	public Number getWind_kph() {
		return wind_kph;
	}

	/**
	 * 
	 * @param wind_kph
	 */
	public void setWind_kph(Number wind_kph) {
		this.wind_kph = wind_kph;
	}

	/**
	 * 
	 * @return wind_mph
	 */
	public Number getWind_mph() {
		return wind_mph;
	}

	/**
	 * 
	 * @param wind_mph
	 */
	public void setWind_mph(Number wind_mph) {
		this.wind_mph = wind_mph;
	}

	/**
	 * 
	 * @return wind_string
	 */
	public String getWind_string() {
		return wind_string;
	}

	/**
	 * 
	 * @param wind_string
	 */
	public void setWind_string(String wind_string) {
		this.wind_string = wind_string;
	}

	/**
	 * 
	 * @return windchill_c
	 */
	public String getWindchill_c() {
		// A missing value is null, while a present but non-numeric one comes back unchanged and
		// fails only when parsed.
		return windchill_c;
	}

	/**
	 * 
	 * @param windchill_c
	 */
	public void setWindchill_c(String windchill_c) {
		this.windchill_c = windchill_c;
	}

	/**
	 * 
	 * @return windchill_f
	 */
	public String getWindchill_f() {
		return windchill_f;
	}

	/**
	 * 
	 * @param windchill_f
	 */
	public void setWindchill_f(String windchill_f) {
		this.windchill_f = windchill_f;
	}

	/**
	 * 
	 * @return windchill_string
	 */
	public String getWindchill_string() {
		return windchill_string;
	}

	/**
	 * 
	 * @param windchill_string
	 */
	public void setWindchill_string(String windchill_string) {
		this.windchill_string = windchill_string;
	}

}
