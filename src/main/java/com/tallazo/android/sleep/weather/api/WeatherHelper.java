package com.tallazo.android.sleep.weather.api;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.weather.models.Condition;

import java.util.Date;

/**
 * Maps weather API icon names and time of day to drawable ids.
 */
public class WeatherHelper {
    /**
     * Get the weather image based on text returned from the weather api
     * and whether the sun is up
     */
    public static int getImageIdForWeatherIconName(String strIcon,
	    int moonVisiblePercent, boolean sunIsUp) {
	// strIcon must not be null. Clear skies at night show the current moon phase.
	if (strIcon.equals("clear") || strIcon.equals("sunny")) {
	    return sunIsUp ? R.drawable.weather_sun
		    : getMoonPhaseImageId(moonVisiblePercent);
	}
	if (strIcon.equals("chanceflurries") || strIcon.equals("flurries")
		|| strIcon.equals("chancesnow") || strIcon.equals("snow")) {
	    return R.drawable.weather_snow;
	}
	if (strIcon.equals("sleet") || strIcon.equals("chancesleet")) {
	    return R.drawable.weather_snow_and_rain;
	}
	if (strIcon.equals("chancerain")) {
	    return R.drawable.weather_clouds_and_rain;
	}
	if (strIcon.equals("rain")) {
	    return R.drawable.weather_rain;
	}
	if (strIcon.equals("chancetstorms") || strIcon.equals("tstorms")) {
	    return R.drawable.weather_lightning_and_rain;
	}
	if (strIcon.equals("cloudy") || strIcon.equals("mostlycloudy")) {
	    return R.drawable.weather_clouds;
	}
	// anything else: sun and clouds by day, the visible
	// phase of the moon by night
	return sunIsUp ? R.drawable.weather_sun_and_clouds
		: getMoonPhaseImageId(moonVisiblePercent);
    }
    
    /**
     * get the most appropriate image representing the visible phase of the moon
     */
    public static int getMoonPhaseImageId(int moonVisiblePercent) {
	// Thresholds are checked from high to low and the first match wins, so 80 maps to
	// weather_moon_three_quarter and anything under 25 maps to weather_moon_empty.
	if (moonVisiblePercent >= 95) {
	    return R.drawable.weather_moon_full;
	} else if (moonVisiblePercent >= 75) {
	    return R.drawable.weather_moon_three_quarter;
	} else if (moonVisiblePercent >= 50) {
	    return R.drawable.weather_moon_half;
	} else if (moonVisiblePercent >= 25) {
	    return R.drawable.weather_moon_quarter;
	}
	return R.drawable.weather_moon_empty;
    }

    /**
     * Guess if the sun is up based on the sunrise and sunset times
     * in the supplied conditions
     */
    public static boolean getSunIsUp(Condition conditions, Date time) {
	// A missing or non-numeric sunrise or sunset throws, and the caller's outer catch handles it.
	int iSunriseM = Integer.parseInt(conditions.getMoon_phase()
		.getSunrise().getMinute());
	int iSunriseH = Integer.parseInt(conditions.getMoon_phase()
		.getSunrise().getHour());
	int iSunsetM = Integer.parseInt(conditions.getMoon_phase().getSunset()
		.getMinute());
	int iSunsetH = Integer.parseInt(conditions.getMoon_phase().getSunset()
		.getHour());
	Date sunRise = new Date(time.getYear(), time.getMonth(),
		time.getDate(), iSunriseH, iSunriseM);
	Date sunSet = new Date(time.getYear(), time.getMonth(), time.getDate(),
		iSunsetH, iSunsetM);
	// Both bounds are exclusive. With sunrise 6:30 and sunset 19:45, 12:00 is up, while 6:30 and
	// 20:00 are not.
	return time.after(sunRise) && time.before(sunSet);
    }
}
