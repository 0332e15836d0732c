/*
 * Runs off the main thread to look up the device's last known location, query a weather API for
 * conditions, forecast, astronomy and hourly data, and turn the reply into display-ready strings
 * and icon ids saved in Preferences. doInBackground picks a location and hands it to fetchWeather.
 * fetchWeather builds the URL, posts it, maps the JSON into Condition, then fills in today's
 * temperatures and six future slots two hours apart. Only after prefs.commit does it broadcast
 * WEATHER_GET_COMPLETE. Any failure is logged, and in that case nothing is committed or broadcast.
 */
package com.tallazo.android.sleep.weather.api;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.utilility.Log;
import com.tallazo.android.sleep.utilility.Preferences;
import com.tallazo.android.sleep.weather.models.Condition;
import com.tallazo.android.sleep.weather.models.Forecastday;
import com.tallazo.android.sleep.weather.models.Hourly_forecast;
import com.tallazo.android.sleep.weather.models.Observation_location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class GetCurrentConditionsTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "GetCurrentConditionTask";
    private static final String BASE_URL = "https://api.wunderground.com/api/";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String API_QUERY = "/geolookup/conditions/forecast/astronomy/hourly/q/";
    private static final String API_SUFFIX = ".json";
    private static final String API_AUTOIP = "autoip";
    private static final String DEGREE_SYMBOL = "\u00B0";
    /**
     * Used for both the connect timeout and the socket read timeout of each request.
     */
    public static final int HTTP_TIMEOUT_IN_MS = 20000;
    public static final String ERROR_LOCATION = "Cannot determine location.";
    public static final String ERROR_WEATHER = "Cannot fetch weather.";
    /**
     * Broadcast only after the new values are committed, so receivers can read them straight from
     * Preferences.
     */
    public static final String WEATHER_GET_COMPLETE = "com.tallazo.android.sleep.weather.WEATHER_UPDATED";

    private Context context;

    public GetCurrentConditionsTask(Context context) {
	this.context = context;
    }

    @Override
    protected Void doInBackground(Void... args) {
	Location loc = null;
	// try to get location from gps first, fall back to network
	try {
	    // fetch the current location
	    LocationManager mlocManager = ((LocationManager) context
		    .getSystemService(Context.LOCATION_SERVICE));
	    loc = mlocManager
		    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    // getLastKnownLocation returns null when a provider has no cached fix. If both providers
	    // return null, fetchWeather uses the autoip query segment instead of coordinates.
	    if (loc == null) {
		loc = mlocManager
			.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    }
	    this.fetchWeather(this.context, loc);
	} catch (IllegalArgumentException ex) {
	    Log.e(TAG, "Error getting weather", ex);
	}
	return null;
    }

    private void fetchWeather(Context context, Location currentLocation) {
	try {
	    Log.d(TAG, "Fetching weather");
	    // build the complete query url, including
	    // location data
	    StringBuilder sbUrl = new StringBuilder(
		    new Preferences(context).getWeatherApiUrl(BASE_URL)).append(API_KEY)
		    .append(API_QUERY);
	    // With latitude 40.5 and longitude -3.2, the URL ends in "q/40.5,-3.2.json".
	    if (currentLocation == null) {
		sbUrl.append(API_AUTOIP);
	    } else {
		sbUrl.append(currentLocation.getLatitude()).append(",")
			.append(currentLocation.getLongitude());
	    }
	    sbUrl.append(API_SUFFIX);
	    // make the query to the api
	    String strConditionsJson = null;
	    HttpPost postWeather = new HttpPost(sbUrl.toString());
	    HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters,
		    HTTP_TIMEOUT_IN_MS);
	    HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT_IN_MS);
	    HttpClient client = new DefaultHttpClient(httpParameters);
	    HttpResponse validateResponse;
	    // if the first request fails, wait a moment and try once more
	    try {
		// Any exception on the first attempt triggers one retry after five seconds. If the retry
		// also throws, the outer catch logs it.
		validateResponse = client.execute(postWeather);
	    } catch (Exception e) {
		Thread.sleep(5000);
		validateResponse = client.execute(postWeather);
	    }
	    int responseCode = validateResponse.getStatusLine().getStatusCode();
	    // The body is read whatever the status, but it is parsed only for 2xx codes.
	    strConditionsJson = EntityUtils.toString(validateResponse
		    .getEntity());
	    if (responseCode >= 200 && responseCode < 300) {
		// convert to json objects
		ObjectMapper mapper = new ObjectMapper();
		Condition currentCondition = mapper.readValue(strConditionsJson,
			Condition.class);

		if (currentCondition != null) {
		    // parse relevent information and store it in preferences
		    Preferences prefs = new Preferences(context);
		    Observation_location loc = currentCondition.getLocation();
		    if (loc != null) {
			prefs.setWeatherCity(loc.getCity());
		    }
		    String strCurrTemp = null;
		    String strHighTemp = null;
		    String strLowTemp = null;
		    Date dateNow = new Date();
		    // Element 0 is treated as today. An empty list throws here and aborts the save.
		    List<Forecastday> dailyforecasts = currentCondition
			    .getForecast().getSimpleforecast().getForecastday();
		    if (prefs.getWeatherDisplayIsMetric()) {
			strCurrTemp = getTempString(currentCondition
				.getCurrent_observation().getTemp_c());
			strHighTemp = dailyforecasts.get(0).getHigh()
				.getCelsius();
			strLowTemp = dailyforecasts.get(0).getLow().getCelsius();
		    } else {
			strCurrTemp = getTempString(currentCondition
				.getCurrent_observation().getTemp_f());
			strHighTemp = dailyforecasts.get(0).getHigh()
				.getFahrenheit();
			strLowTemp = dailyforecasts.get(0).getLow()
				.getFahrenheit();
		    }
		    // A current reading of 21.6 becomes "22" in getTempString and is stored as "22°".
		    prefs.setWeatherTempCurrent(strCurrTemp + DEGREE_SYMBOL);
		    prefs.setWeatherTempHigh(strHighTemp + DEGREE_SYMBOL
			    + context.getString(R.string.weather_high_abbrev));
		    prefs.setWeatherTempLow(strLowTemp + DEGREE_SYMBOL
			    + context.getString(R.string.weather_low_abbrev));
		    // forecast for today
		    Forecastday todaysForecast = dailyforecasts.get(0);
		    // Defaults to 100 when the moon data is missing or not numeric, so clear nights then
		    // show the full-moon image.
		    int intVisiblePercent = 100;
		    try {
			intVisiblePercent = Integer
				.parseInt(currentCondition.getMoon_phase()
					.getPercentIlluminated());
		    } catch (Exception e) {
		    }
		    // Today's daily icon is paired with whether the sun is up right now.
		    int intCurrentIcon = WeatherHelper.getImageIdForWeatherIconName(
			    todaysForecast.getIcon(),
			    intVisiblePercent,
			    WeatherHelper.getSunIsUp(currentCondition, dateNow));
		    prefs.setWeatherIconIdCurrent(intCurrentIcon);

		    // fetch six future forecasts, starting at the next full hour
		    Calendar c = Calendar.getInstance();
		    c.setTime(new Date());
		    // set minute to 0, and add one hour
		    c.set(Calendar.MINUTE, 0);
		    // For example, 14:37 becomes 14:00 and then 15:00. Only the hour and AM/PM are read
		    // afterwards.
		    c.add(Calendar.HOUR, 1);

		    // use every second entry of the hourly forecast
		    final int HOURS_OUT = 2;
		    List<Hourly_forecast> listHourly = currentCondition
			    .getHourly_forecast();
		    int[] futureIcons = new int[6];
		    ArrayList<String> futureTimes = new ArrayList<String>();
		    ArrayList<String> futureTemps = new ArrayList<String>();
		    for (int i = 0; i < 6; i++) {
			// Reads indices 0, 2, 4, 6, 8 and 10, so at least eleven hourly entries are needed or
			// the whole update fails.
			Hourly_forecast hourly = listHourly.get(i * HOURS_OUT);
			String hour = null;
			String timestamp = null;
			int intH = c.getTime().getHours();
			// Converts to 12-hour form: 15 becomes 3 and 0 becomes 12. The AM/PM suffix comes from
			// the calendar.
			intH = intH % 12;
			if (intH == 0) {
			    intH = 12;
			}
			hour = Integer.toString(intH);
			if (c.get(Calendar.AM_PM) == Calendar.AM) {
			    timestamp = hour + " AM";
			} else {
			    timestamp = hour + " PM";
			}
			if (hour != null) {
			    futureTimes.add(timestamp);
			}
			// A null entry adds no temperature and leaves its icon at 0. In that case futureTemps
			// can end up shorter than futureTimes.
			if (hourly != null) {
			    if (prefs.getWeatherDisplayIsMetric()) {
				futureTemps.add(hourly.getTemp().getMetric()
					+ DEGREE_SYMBOL);
			    } else {
				futureTemps.add(hourly.getTemp().getEnglish()
					+ DEGREE_SYMBOL);
			    }
			}
			intVisiblePercent = 100;
			try {
			    intVisiblePercent = Integer
				    .parseInt(currentCondition.getMoon_phase()
					    .getPercentIlluminated());
			} catch (Exception e) {
			}
			if (hourly != null) {
			    futureIcons[i] = WeatherHelper.getImageIdForWeatherIconName(
				hourly.getIcon(),
				intVisiblePercent,
				WeatherHelper.getSunIsUp(currentCondition, c.getTime()));
			}
			// Steps the clock by the same stride as the list index, so each label matches its
			// entry.
			c.add(Calendar.HOUR, HOURS_OUT);
		    }
		    prefs.setWeatherTimesFuture(futureTimes);
		    prefs.setWeatherTempsFuture(futureTemps);
		    prefs.setWeatherIconsFuture(futureIcons);
		    prefs.setWeatherLastUpdated(new Date());
		    // save the data!!
		    prefs.commit();
		    Intent intentWeatherFetchDone = new Intent(
			    WEATHER_GET_COMPLETE);
		    context.sendBroadcast(intentWeatherFetchDone);
		    Log.d(TAG, "Weather fetch finished!");
		}
	    }
	} catch (Exception ex) {
	    Log.e(TAG, "error getting weather", ex);
	}
    }

    /**
     * Rounds half up, so 21.6 gives "22" and -3.5 gives "-3". A null value gives "?". If
     * conversion throws, the first three characters of the raw text are used instead.
     */
    private static String getTempString(Number n) {
	String toGo = "?";
	if (n != null) {
	    try {
		Double d = n.doubleValue();
		toGo = Long.toString(StrictMath.round(d));
	    } catch (Exception ex) {
		// fall back to the first characters of the raw value
		toGo = n.toString();
		if (toGo.length() > 3) {
		    toGo = toGo.substring(0, 3);
		}
	    }
	}
	return toGo;
    }
}
