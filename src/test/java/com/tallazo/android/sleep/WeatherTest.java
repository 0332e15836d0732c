/*
 * Robolectric tests that drive the home screen's weather panel and its settings screen against a
 * local WeatherServer. Each test gets a fresh server from startStandIn, and its URL and an epoch
 * last-updated time are committed to Preferences before any activity starts, so the app's first
 * fetch goes to that server. stopStandIn closes the server afterwards. The helpers read what the
 * screens show: degrees parses whole degrees, assertWeatherIcon checks drawable names, setLocation
 * plants a GPS fix in the shadow LocationManager, and openWeatherSettings taps the same buttons a
 * user would. Fetches are asynchronous, so tests wait for them with TestSupport.waitUntil.
 */
package com.tallazo.android.sleep;

import static com.tallazo.android.sleep.TestSupport.startApp;
import static com.tallazo.android.sleep.TestSupport.startNext;
import static com.tallazo.android.sleep.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallazo.android.sleep.activity.WeatherSettingsActivity;
import com.tallazo.android.sleep.utilility.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import standin.WeatherServer;

/** The weather on the home screen, and its settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences preferences = new Preferences(app);
    private WeatherServer server;

    @Before
    public void startStandIn() throws Exception {
        // The server is asked for port 0 and its URL is read back from it, so the app uses
        // whatever address the server reports.
        server = WeatherServer.start(0);
        preferences.setWeatherApiUrl(server.getUrl());
        // Never updated, so the home screen fetches at its start.
        preferences.setWeatherLastUpdated(new Date(0));
        preferences.commit();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The whole degrees before "°" in a text such as "-3°" or "72°H". */
    private static int degrees(Activity activity, int id) {
        String text = text(activity, id);
        // Fails, with the text itself as the message, unless the text is a number, a degree sign
        // and an optional H or L; an empty view before the fetch ends fails here.
        assertTrue(text, text.matches("-?\\d+°[HL]?"));
        // Example: in "72°H" the sign is at index 2, so substring(0, 2) is "72" and the result is
        // 72; "-3°" gives -3.
        return Integer.parseInt(text.substring(0, text.indexOf('°')));
    }

    /** Asserts that the image view shows one of the weather drawables. */
    private void assertWeatherIcon(ImageView image) {
        // The shadow keeps the resource id the drawable was created from; its entry name, such as
        // weather_sun for R.drawable.weather_sun, must carry the weather_ prefix.
        int id = shadowOf(image.getDrawable()).getCreatedFromResId();
        assertTrue(app.getResources().getResourceEntryName(id).startsWith("weather_"));
    }

    private void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The app then finds this as the last known GPS fix, and the later start in
        // currentWeatherOfThePlace shows that place's city.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Starts the app and waits until the first weather page shows the city. */
    private Activity homeWithWeather() throws Exception {
        Activity home = startApp();
        // An empty city means the fetch has not yet filled the page, so waitUntil keeps polling
        // until it has.
        waitUntil(() -> text(home, R.id.txtCity).length() > 0);
        return home;
    }

    @Test
    public void currentWeatherOfThePlace() throws Exception {
        // Without a location fix the task asks for autoip, which the stand-in answers for loopback.
        Activity home = homeWithWeather();
        assertEquals("London", text(home, R.id.txtCity));
        // Compared with today in the default locale's "MMM d" form, for example "Mar 5".
        assertEquals(new SimpleDateFormat("MMM d").format(new Date()), text(home, R.id.txtDate));
        degrees(home, R.id.txtTemperature);
        int high = degrees(home, R.id.txtTemperatureHigh);
        assertTrue(degrees(home, R.id.txtTemperatureLow) < high);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.spinner).getVisibility());
        assertWeatherIcon((ImageView) home.findViewById(R.id.imgCurrentWeather));

        setLocation(1.3, 103.8);
        // The first start stored a last-updated time; resetting it to the epoch makes the second
        // start fetch again instead of showing London's stored weather.
        preferences.setWeatherLastUpdated(new Date(0));
        preferences.commit();
        Activity singapore = homeWithWeather();
        assertEquals("Singapore", text(singapore, R.id.txtCity));
        assertNotEquals(high, degrees(singapore, R.id.txtTemperatureHigh));
    }

    /** Six times in "h AM" form, two hours apart from the full hour after the given time. */
    private static String sixTimes(Date from) {
        Calendar time = Calendar.getInstance();
        time.setTime(from);
        time.set(Calendar.MINUTE, 0);
        StringBuilder times = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Worked example: from 2:40 PM the minutes are zeroed to 2:00, then 3 PM, 5 PM, 7 PM,
            // 9 PM, 11 PM and 1 AM follow, giving "3 PM,5 PM,7 PM,9 PM,11 PM,1 AM," with the same
            // trailing comma the test appends.
            time.add(Calendar.HOUR_OF_DAY, i == 0 ? 1 : 2);
            times.append(new SimpleDateFormat("h a", Locale.US).format(time.getTime())).append(',');
        }
        return times.toString();
    }

    @Test
    public void forecastShowsSixTimesTwoHoursApart() throws Exception {
        Date before = new Date();
        Activity home = homeWithWeather();
        ((ViewPager) home.findViewById(R.id.pagerWeather)).setCurrentItem(1);
        // Runs the main looper's pending work so the switch to the forecast page finishes before
        // its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] times = { R.id.txtTime1, R.id.txtTime2, R.id.txtTime3, R.id.txtTime4, R.id.txtTime5, R.id.txtTime6 };
        int[] temps = { R.id.txtTemp1, R.id.txtTemp2, R.id.txtTemp3, R.id.txtTemp4, R.id.txtTemp5, R.id.txtTemp6 };
        int[] icons = { R.id.imgIcon1, R.id.imgIcon2, R.id.imgIcon3, R.id.imgIcon4, R.id.imgIcon5, R.id.imgIcon6 };
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            shown.append(text(home, times[i])).append(',');
            degrees(home, temps[i]);
            assertWeatherIcon((ImageView) home.findViewById(icons[i]));
        }
        // Both expectations are accepted because the hour may change between the start and the
        // check, which shifts every slot.
        assertTrue(shown.toString(), shown.toString().equals(sixTimes(before))
                || shown.toString().equals(sixTimes(new Date())));
    }

    @Test
    public void aForecastStoredWithFewerThanSixSlotsShowsThoseItHas() throws Exception {
        // Two slots only, and last-updated is set to now, so the home screen shows these stored
        // values rather than fetching.
        preferences.setWeatherIconsFuture(new int[] { R.drawable.weather_sun, R.drawable.weather_rain });
        preferences.setWeatherTempsFuture(new ArrayList<String>(Arrays.asList("50°", "48°")));
        preferences.setWeatherTimesFuture(new ArrayList<String>(Arrays.asList("1 PM", "3 PM")));
        preferences.setWeatherLastUpdated(new Date());
        preferences.commit();
        Activity home = startApp();
        ((ViewPager) home.findViewById(R.id.pagerWeather)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The test passes when slot two shows the second entries and the four empty slots cause no
        // failure.
        assertEquals("3 PM", text(home, R.id.txtTime2));
        assertEquals("48°", text(home, R.id.txtTemp2));
    }

    /** Opens weather settings as the app does: the bar's settings button, then its first row. */
    private static Activity openWeatherSettings(Activity home) throws Exception {
        home.findViewById(R.id.button_bar_settings).performClick();
        // startNext opens the settings list that the bar button asked for; row 0 of that list
        // leads to weather settings, which the class assertion confirms.
        ListView rows = (ListView) startNext().findViewById(R.id.settings_list_view);
        rows.performItemClick(null, 0, 0);
        Activity weatherSettings = startNext();
        assertEquals(WeatherSettingsActivity.class, weatherSettings.getClass());
        return weatherSettings;
    }

    @Test
    public void metricUnitsFromWeatherSettingsFetchAgainInCelsius() throws Exception {
        Activity home = homeWithWeather();
        int fahrenheit = degrees(home, R.id.txtTemperatureHigh);
        // Paused by hand so that the callActivityOnResume below runs the home screen's resume
        // handling after the units change.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        Activity settings = openWeatherSettings(home);
        assertEquals("Fahrenheit", text(settings, R.id.weather_units_secondary_label));

        settings.findViewById(R.id.weather_units_row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the units dialog is the metric choice, as the preference check that follows
        // shows.
        dialog.getListView().performItemClick(null, 1, 1);
        assertTrue(new Preferences(app).getWeatherDisplayIsMetric());
        assertEquals("Celsius", text(settings, R.id.weather_units_secondary_label));

        // Back on the home screen the weather, cleared by the change, is fetched again.
        settings.finish();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        // The new fetch is asynchronous, so the test waits for the high to change rather than
        // reading it at once.
        waitUntil(() -> degrees(home, R.id.txtTemperatureHigh) != fahrenheit);
        int celsius = degrees(home, R.id.txtTemperatureHigh);
        // Worked example: 72°F gives (72 - 32) * 5 / 9.0 = 22.2, so a shown 22 or 23 passes; the
        // one degree of slack covers rounding to whole degrees.
        assertTrue(fahrenheit + "F " + celsius + "C", Math.abs((fahrenheit - 32) * 5 / 9.0 - celsius) <= 1);
    }

    @Test
    public void failedFetchStoresNothingAndKeepsThePanelWaiting() throws Exception {
        // Binding port 0 and closing at once leaves a port with no listener, so every connection
        // to it is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        preferences.setWeatherApiUrl("http://127.0.0.1:" + closed.getLocalPort() + "/api/");
        preferences.commit();
        Activity home = startApp();
        // Both tries are refused; the second comes 5 s after the first.
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String key : new String[] { Preferences.KEY_WEATHER_CITY, Preferences.KEY_WEATHER_TEMP_CURRENT,
                Preferences.KEY_WEATHER_TEMPS_FUTURE, Preferences.KEY_WEATHER_ICONS_FUTURE }) {
            assertFalse(key, preferences.contains(key));
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.spinner).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.imgCurrentWeather).getVisibility());
    }

    @Test
    public void weatherOnOffCheckboxShowsOrHidesThePanel() throws Exception {
        Activity home = startApp();
        // This panel belongs to the home screen that stays alive while settings is open, so its
        // changes show that screen reacting without a restart.
        View panel = home.findViewById(R.id.weather_group);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Activity settings = openWeatherSettings(home);
        CheckBox checkbox = (CheckBox) settings.findViewById(R.id.weather_settings_on_off_checkbox);
        assertTrue(checkbox.isChecked());

        // The click stores the choice and hides the running screen's panel; the fresh start below
        // shows that the stored choice is kept.
        checkbox.performClick();
        assertFalse(new Preferences(app).getWeatherDisplayIsEnabled());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, startApp().findViewById(R.id.weather_group).getVisibility());

        checkbox.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
