package com.tallazo.android.sleep.utilility;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.tallazo.android.sleep.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * The Preferences class is used to store preferences for the application.
 * All preferences are stored privately within the application.
 * 
 */
public class Preferences {
	
	/**
	 * The name of the preferences file used for the application preferences.
	 */
	public static final String PREFERENCES_NAME = "iHome+Sleep";

	//Settings keys
	public static final String KEY_IHOME_ACCOUNT_TOKEN = "ihome_account_token";
	public static final String KEY_IHOME_ACCOUNT_NAME = "ihome_account_name";
	public static final String KEY_HOME_SCREEN_BACKGROUND = "home_screen_bg";
	public static final String KEY_BEDTIME_MODE = "in_bedtime_mode";
	public static final String KEY_BEDTIME_DIMMER = "sleep_dimmer";
	public static final String KEY_ACTIVE_ALARM = "active_alarm";
	public static final String KEY_SLEEP_VOLUME = "sleep_volume";
	public static final String KEY_WAKE_VOLUME = "wake_volume";
	public static final String KEY_GENTLE_WAKE_DURATION = "gentle_wake_duration";
	public static final String KEY_ALARM_STREAM = "alarm_stream";
	public static final String KEY_POWER_CONNECTED = "power_connected";
	public static final String KEY_WEATHER_METRIC_UNITS = "weather_metric_units";
	public static final String KEY_WEATHER_DISPLAY_ENABLED = "weather_display_weather";
	public static final String KEY_WEATHER_CITY = "weather_city";
	public static final String KEY_WEATHER_ICON_CURRENT = "weather_icon_current";
	public static final String KEY_WEATHER_TEMP_CURRENT = "weather_temp_current";
	public static final String KEY_WEATHER_TEMP_HIGH = "weather_temp_high";
	public static final String KEY_WEATHER_TEMP_LOW = "weather_temp_low";
	public static final String KEY_WEATHER_TIMES_FUTURE = "weather_times_future";
	public static final String KEY_WEATHER_TEMPS_FUTURE = "weather_temps_future";
	public static final String KEY_WEATHER_ICONS_FUTURE = "weather_icons_FUTURE";
	public static final String KEY_WEATHER_LAST_UPDATED = "weather_last_updated";
	public static final String KEY_WEATHER_API_URL = "weather_api_url";
	public static final String KEY_SHOW_WEATHER = "show_weather";

	/**
	 * The shared preferences instance used by the class.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * The preferences editor, if called the commit method on must be called if
	 * any changes have been made.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Creates a new instance of the Preferences class to access the private
	 * shared preferences of the application.
	 * 
	 * @param context
	 *            The context for this instance of the Preferences class
	 */
	public Preferences(final Context context) {
		super();

		// MODE_PRIVATE limits the file to this app. Every instance opened with this name reads and
		// writes the same store.
		this.sharedPreferences = context.getSharedPreferences(
				Preferences.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// The editor is created lazily by getEditor and dropped after each commit.
		this.editor = null;
	}
	
	/**
	 * Used to register listeners for when the shared preferences changes
	 * 
	 * @param listener
	 */
	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		this.sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Used to unregister listeners for when the shared preferences changes
	 * 
	 * @param listener
	 */
	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		this.sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}	
	
	/**
	 * Clears all of the shared preferences for the application.
	 * <p>
	 * All saved preferences will be erased by this method, this method should
	 * be called with care.
	 * </p>
	 */
	public void clearPreferences() {
		// clear() only takes effect on commit, which this method performs at once.
		this.getEditor().clear();

		this.commit();
	}
	
	/**
	 * Clears the weather preferences
	 */
	public void clearWeatherPreferences() {
		// These removals are only queued; nothing is written until commit() is called. The
		// last-updated time goes too, so the home screen fetches again on its next resume; display
		// settings and KEY_SHOW_WEATHER are kept.
		this.remove(KEY_WEATHER_LAST_UPDATED);
		this.remove(KEY_WEATHER_CITY);
		this.remove(KEY_WEATHER_ICON_CURRENT);
		this.remove(KEY_WEATHER_ICONS_FUTURE);
		this.remove(KEY_WEATHER_TEMP_CURRENT);
		this.remove(KEY_WEATHER_TEMP_HIGH);
		this.remove(KEY_WEATHER_TEMP_LOW);
		this.remove(KEY_WEATHER_TIMES_FUTURE);
		this.remove(KEY_WEATHER_TEMPS_FUTURE);
	}

	/**
	 * Gets the editor for the shared preferences instance, if this is not
	 * available the editor is retrieved before returning the editor object.
	 * 
	 * @return The editor object for the shared preferences instance
	 */
	private SharedPreferences.Editor getEditor() {
		// All setters share one pending editor, so their changes are written together by a single
		// commit.
		if (this.editor == null) {
			this.editor = this.sharedPreferences.edit();
		}

		return this.editor;
	}

	/**
	 * Commits all changes to the shared preference store that have occurred
	 * since the last call on this method. 
	 */
	public void commit() {
		// With no pending changes this does nothing. Dropping the editor means the next setter
		// starts a new batch.
		if (this.editor != null) {
			this.editor.commit();
			this.editor = null;
		}
	}

	/**
	 * Removes the specified existing value from the shared preferences.
	 * 
	 * @param key
	 *            The unique name of the value to remove from the shared
	 *            preferences of the application
	 */
	public void remove(final String key) {
		// Queued like the setters; the value stays readable until commit().
		this.getEditor().remove(key);
	}

	/**
	 * Search the shared preferences, and return the result from the property
	 * with the given key name. This method is used to determine whether a
	 * specific key exists with values in the preferences store. Uncommitted
	 * changes are not taken into account.
	 * 
	 * @param key
	 *            The unique key string of the shared preferences values to check
	 *            exists
	 * @return True if the preferences store contains the specified key, otherwise
	 *         false
	 */
	public boolean contains(final String key) {
		return this.sharedPreferences.contains(key);
	}	
	
	/**
	 * Gets the stored iHome access token
	 * 
	 * @return The stored iHome access token
	 */
	public String getIHomeAccessToken() {
		// Getters read the store directly, so a value that has been set but not yet committed is
		// not returned. Null when no token is stored.
		return this.sharedPreferences.getString(KEY_IHOME_ACCOUNT_TOKEN, null);
	}

	/**
	 * Updates the stored iHome access token
	 * 
	 * @param token
	 */
	public void setIHomeAccessToken(String token) {
		// Setters only queue the change; commit() must be called to persist it.
		this.getEditor().putString(KEY_IHOME_ACCOUNT_TOKEN, token);
	}	

	/**
	 * Gets the stored iHome account name
	 * 
	 * @return The stored iHome account name
	 */
	public String getIHomeAccountName() {
		return this.sharedPreferences.getString(KEY_IHOME_ACCOUNT_NAME, null);
	}

	/**
	 * Updates the stored iHome account name
	 * 
	 * @param name
	 */
	public void setIHomeAccountName(String name) {
		this.getEditor().putString(KEY_IHOME_ACCOUNT_NAME, name);
	}		
	
	/**
	 * Gets the iHome background for the home screen
	 * 
	 * @return The stored background value, -1 if none is set
	 */
	public int getHomeScreenBackground() {
		return this.sharedPreferences.getInt(KEY_HOME_SCREEN_BACKGROUND, -1);
	}

	/**
	 * Updates the iHome background for the home screen
	 * 
	 * @param bg
	 */
	public void setHomeScreenBackground(int bg) {
		this.getEditor().putInt(KEY_HOME_SCREEN_BACKGROUND, bg);
	}	
	
	/**
	 * Gets the current bedtime mode
	 * 
	 * @return true if in bed time mode
	 */
	public boolean isBedtimeMode() {
		return this.sharedPreferences.getBoolean(KEY_BEDTIME_MODE, false);
	}

	/**
	 * Updates the bed time mode
	 * 
	 * @param value
	 */
	public void setBedtimeMode(boolean value) {
		this.getEditor().putBoolean(KEY_BEDTIME_MODE, value);
	}
	
	/**
	 * Gets the bed time dimmer value
	 * 
	 * @return the dimmer value, 100 by default
	 */
	public int getBedtimeDimmer() {
		// The dimmer and both volumes default to 100 when nothing is stored.
		return this.sharedPreferences.getInt(KEY_BEDTIME_DIMMER, 100);
	}
	
	/**
	 * Updates the bed time dimmer value
	 * 
	 * @param value
	 */
	public void setBedtimeDimmer(int value) {
		this.getEditor().putInt(KEY_BEDTIME_DIMMER, value);
	}
	
	/**
	 * Gets the id of the active alarm
	 * 
	 * @return the id of the active alarm, -1 if none
	 */
	public long getActiveAlarmId() {
		return this.sharedPreferences.getLong(KEY_ACTIVE_ALARM, -1);
	}
	
	/**
	 * Updates the id of the active alarm
	 * 
	 * @param value
	 */
	public void setActiveAlarm(long value) {
		this.getEditor().putLong(KEY_ACTIVE_ALARM, value);
	}	

	/**
	 * Gets the sleep volume for an alarm
	 * 
	 * @return the sleep volume, 100 by default
	 */
	public int getSleepVolume() {
		return this.sharedPreferences.getInt(KEY_SLEEP_VOLUME, 100);
	}
	
	/**
	 * Updates the sleep volume for an alarm
	 * 
	 * @param value
	 */
	public void setSleepVolume(int value) {
		this.getEditor().putInt(KEY_SLEEP_VOLUME, value);
	}	
	
	/**
	 * Gets the wake volume for an alarm
	 * 
	 * @return the wake volume, 100 by default
	 */
	public int getWakeVolume() {
		return this.sharedPreferences.getInt(KEY_WAKE_VOLUME, 100);
	}
	
	/**
	 * Updates the wake volume for an alarm
	 * 
	 * @param value
	 */
	public void setWakeVolume(int value) {
		this.getEditor().putInt(KEY_WAKE_VOLUME, value);
	}	
	
	/**
	 * Gets the gentle wake duration for an alarm
	 * 
	 * @return the gentle wake duration, 0 by default
	 */
	public int getGentleWakeDuration() {
		return this.sharedPreferences.getInt(KEY_GENTLE_WAKE_DURATION, 0);
	}
	
	/**
	 * Updates the gentle wake duration for an alarm
	 * 
	 * @param value
	 */
	public void setGentleWakeDuration(int value) {
		this.getEditor().putInt(KEY_GENTLE_WAKE_DURATION, value);
	}	

	/**
	 * Get the preferred audio stream 
	 */
	public int getAlarmStream() {
		// Defaults to the music stream when no stream has been stored.
		return this.sharedPreferences.getInt(KEY_ALARM_STREAM, AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Updates the alarm stream to use
	 * 
	 * @param value
	 */
	public void setAlarmStream(int value) {
		this.getEditor().putInt(KEY_ALARM_STREAM, value);
	}		
	
	/**
	 * Is power connected
	 * @return
	 */
	public boolean isPowerConnected() {
		return this.sharedPreferences.getBoolean(KEY_POWER_CONNECTED, false);
	}
	
	/**
	 * Updates when power is connected
	 * @param value
	 */
	public void setPowerConnected(boolean value) {
		this.getEditor().putBoolean(KEY_POWER_CONNECTED, value);
	}			
	
	/**
	 * Gets if the weather information should be shown in metric units
	 * @return
	 */
	public boolean getWeatherDisplayIsMetric() {
		return this.sharedPreferences.getBoolean(KEY_WEATHER_METRIC_UNITS, false);
	}
	
	/**
	 * Updates the weather metric setting
	 * @param value
	 */	
	public void setWeatherDisplayIsMetric(boolean value) {
		this.getEditor().putBoolean(KEY_WEATHER_METRIC_UNITS, value);
	}	
	
	/**
	 * Gets if the weather information should be shown
	 * @return
	 */
	public boolean getWeatherDisplayIsEnabled() {
		// Weather display defaults to on, while the other boolean settings default to false.
		return this.sharedPreferences.getBoolean(KEY_WEATHER_DISPLAY_ENABLED, true);
	}
	
	/**
	 * Updates the weather enabled
	 * @param value
	 */	
	public void setWeatherDisplayIsEnabled(boolean value) {
		this.getEditor().putBoolean(KEY_WEATHER_DISPLAY_ENABLED, value);
	}		
	
	/**
	 * Gets the city at the assigned location which weather is being shown
	 * @return
	 */
	public String getWeatherCity() {
		return this.sharedPreferences.getString(KEY_WEATHER_CITY, null);
	}
	
	/**
	 * Updates the city
	 * @param value
	 */		
	public void setWeatherCity(String value) {
		this.getEditor().putString(KEY_WEATHER_CITY, value);
	}		

	/**
	 * Gets the current weather icon id
	 * @return
	 */
	public int getWeatherIconIdCurrent() {
		// With nothing stored, the current icon falls back to the sun drawable. Values are
		// resource ids, which are only meaningful for the build that wrote them.
		return this.sharedPreferences.getInt(KEY_WEATHER_ICON_CURRENT, R.drawable.weather_sun);
	}
	
	/**
	 * Updates the current weather icon id
	 * @param value
	 */		
	public void setWeatherIconIdCurrent(int value) {
		this.getEditor().putInt(KEY_WEATHER_ICON_CURRENT, value);
	}	
	
	/**
	 * Gets the current temp
	 * @return
	 */
	public String getWeatherTempCurrent() {
		// The temperature getters return an empty string rather than null when nothing is stored.
		return this.sharedPreferences.getString(KEY_WEATHER_TEMP_CURRENT, "");
	}
	
	/**
	 * Updates the current temp
	 * @param value
	 */		
	public void setWeatherTempCurrent(String value) {
		this.getEditor().putString(KEY_WEATHER_TEMP_CURRENT, value);
	}
	
	/**
	 * Gets the current high temp
	 * @return
	 */
	public String getWeatherTempHigh() {
		return this.sharedPreferences.getString(KEY_WEATHER_TEMP_HIGH, "");
	}
	
	/**
	 * Updates the current high temp
	 * @param value
	 */		
	public void setWeatherTempHigh(String value) {
		this.getEditor().putString(KEY_WEATHER_TEMP_HIGH, value);
	}	

	/**
	 * Gets the current low temp
	 * @return
	 */
	public String getWeatherTempLow() {
		return this.sharedPreferences.getString(KEY_WEATHER_TEMP_LOW, "");
	}
	
	/**
	 * Updates the current low temp
	 * @param value
	 */		
	public void setWeatherTempLow(String value) {
		this.getEditor().putString(KEY_WEATHER_TEMP_LOW, value);
	}		
	
	/**
	 * Gets the future times
	 * @return
	 */
	public String[] getWeatherTimesFuture() {
		String[] toGo = null;
		String items = this.sharedPreferences.getString(KEY_WEATHER_TIMES_FUTURE, null);
		if (items != null) {
			// Every stored entry ends in a comma, and split drops the trailing empty string, so
			// "a,b," gives ["a","b"]. A stored empty list "" gives one empty element, not zero.
			// Null when nothing is stored.
			toGo = items.split(",");
		}
		return toGo;
	}
	
	/**
	 * Updates the future times
	 * @param value
	 */		
	public void setWeatherTimesFuture(ArrayList<String> value) {
		// Each item is followed by a comma, e.g. ["9am","12pm"] becomes "9am,12pm,". An item
		// containing a comma reads back as two entries. A null list throws NullPointerException.
		String result = "";
		for(String item : value) {
			result += item;
			result += ",";
		}
		this.getEditor().putString(KEY_WEATHER_TIMES_FUTURE, result);
	}		
	
	/**
	 * Gets the future temps
	 * @return
	 */
	public String[] getWeatherTempsFuture() {
		String[] toGo = null;
		String items = this.sharedPreferences.getString(KEY_WEATHER_TEMPS_FUTURE, null);
		if (items != null) {
			// Same format as the future times: "a,b," reads as ["a","b"], and null means nothing
			// is stored.
			toGo = items.split(",");
		}
		return toGo;
	}
	
	/**
	 * Updates the future temps to display
	 * @param highLow
	 */		
	public void setWeatherTempsFuture(ArrayList<String> highLow) {
		// Stored in the same comma-terminated form as the future times.
		String result = "";
		for(String item : highLow) {
			result += item;
			result += ",";
		}		
		this.getEditor().putString(KEY_WEATHER_TEMPS_FUTURE, result);
	}	
	
	/**
	 * Future icons to display, the first six stored values are read
	 * @return
	 */
	public ArrayList<Integer> getWeatherIconsFuture() {
		ArrayList<Integer> toGo = null;
		String items = this.sharedPreferences.getString(KEY_WEATHER_ICONS_FUTURE, null);
		if (items != null) {
			String[] strIcons = items.split(",");
			toGo = new ArrayList<Integer>();
			// Reads up to six stored entries; entries past the sixth are ignored.
			for(int i = 0; i < 6 && i < strIcons.length; i++) {
				String strIconId = strIcons[i];
				// Entries that fail to parse are skipped, so the list can hold fewer than six ids.
				try {
					toGo.add(Integer.parseInt(strIconId));
				} catch(Exception ex) {}
			}
		}
		return toGo;
	}
	
	/**
	 * Updates the future icons to display
	 * @param icons
	 */	
	public void setWeatherIconsFuture(int[] icons) {
		// Example: {3,7} is stored as "3,7,".
		String result = "";
		for(int item : icons) {
			result += Integer.toString(item);
			result += ",";
		}
		this.getEditor().putString(KEY_WEATHER_ICONS_FUTURE, result);
	}
	
	/**
	 * Gets the date when the weather was last updated
	 * @return
	 */
	public Date getWeatherLastUpdated() {
		// Long.MIN_VALUE means never updated; that Date is earlier than any real update time.
		Date toGo = new Date(Long.MIN_VALUE);
		Long longDate = this.sharedPreferences.getLong(KEY_WEATHER_LAST_UPDATED, Long.MIN_VALUE);
		try {
			toGo = new Date(longDate);
		}catch(Exception ex) {}
		return toGo;
	}
	
	/**
	 * Updates the date last updated
	 * @param value
	 */	
	public void setWeatherLastUpdated(Date value) {
		// value must not be null. Stored as milliseconds since the epoch.
		this.getEditor().putLong(KEY_WEATHER_LAST_UPDATED, value.getTime());
	}	

	/**
	 * Gets the base URL of the weather service
	 * @param defaultUrl
	 *            The URL to use when none is stored
	 * @return
	 */
	public String getWeatherApiUrl(String defaultUrl) {
		return this.sharedPreferences.getString(KEY_WEATHER_API_URL, defaultUrl);
	}

	/**
	 * Updates the base URL of the weather service
	 * @param value
	 */
	public void setWeatherApiUrl(String value) {
		this.getEditor().putString(KEY_WEATHER_API_URL, value);
	}

}
