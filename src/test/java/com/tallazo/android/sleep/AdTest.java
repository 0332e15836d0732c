/*
 * Opens the alarm list through the home screen's button bar and checks the account ad area there.
 * With no access token stored, the house ad image is present and a click on it starts a VIEW
 * intent for the products page. A stored token hides the whole area instead. Both tests reach the
 * screen through openAlarmList, which also idles the main looper so posted work has run before any
 * view is looked up.
 */
package com.tallazo.android.sleep;

import static com.tallazo.android.sleep.TestSupport.startApp;
import static com.tallazo.android.sleep.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tallazo.android.sleep.activity.AlarmListActivity;
import com.tallazo.android.sleep.utilility.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad banner and the house ad on a screen with ads, opened through the button bar. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity openAlarmList() throws Exception {
        startApp().findViewById(R.id.button_bar_alarms).performClick();
        Activity alarms = startNext();
        assertEquals(AlarmListActivity.class, alarms.getClass());
        // Runs the tasks posted to the main looper, so the ad area's content and visibility are
        // settled before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return alarms;
    }

    @Test
    public void withNoBannerTheHouseAdShowsAndOpensTheProductsPage() throws Exception {
        Activity alarms = openAlarmList();

        View ad = alarms.findViewById(R.id.account_ad_view_layout).findViewById(R.id.ihome_ad_image);
        assertNotNull(ad);
        ad.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.ihome_ad_products_location), view.getDataString());
    }

    @Test
    public void noAdShowsWhileLoggedIn() throws Exception {
        Preferences preferences = new Preferences(app);
        // Any stored token counts as logged in here, and commit writes it before the list screen
        // is opened and reads the preferences.
        preferences.setIHomeAccessToken("token");
        preferences.commit();

        Activity alarms = openAlarmList();

        assertEquals(View.GONE, alarms.findViewById(R.id.account_ad_view_layout).getVisibility());
    }
}
