/*
 * Starts the account and weather servers and stores their addresses, then launches the app through
 * TestSupport.startApp. It waits for the home screen's first weather fetch and records each screen
 * with show. show idles the main looper for a while, prints the visible texts through the
 * recursive printTexts, and draws the decor view into a PNG. The screen list comes from a system
 * property and is walked in order. Each entry reuses the home activity or takes the next started
 * one. Both servers are stopped in the finally block even when a screen fails.
 */
package com.tallazo.android.sleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallazo.android.sleep.utilility.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

import standin.AccountServer;
import standin.WeatherServer;

/**
 * The app's start (README): starts the stand-in servers, points the app's settings at them, then
 * starts the app in its host as Android would - the Application, then the manifest's launcher
 * activity. It prints each screen's visible texts and saves a PNG of it in target/start/. The
 * screens named in -Dstart.open (home, alarms, stats, settings, account) are then opened in turn
 * through the button bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        AccountServer account = AccountServer.start(0);
        WeatherServer weather = WeatherServer.start(0);
        // The account address goes into a system property and the weather address into the
        // preferences, and both must be set before startApp so the first screen already sees them.
        System.setProperty("ihome.api.url", account.getUrl());
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setWeatherApiUrl(weather.getUrl());
        // Never updated, as on a new install (TestSupport counts a missing time as fresh).
        preferences.setWeatherLastUpdated(new Date(0));
        preferences.commit();
        try {
            Activity screen = TestSupport.startApp();
            // The home screen fetches the weather at its start.
            for (int i = 0; i < 500 && preferences.getWeatherCity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            show(screen, "home");
            // An unset property gives a single empty name, and empty names from stray commas are
            // skipped too.
            for (String name : System.getProperty("start.open", "").split(",")) {
                if (!name.isEmpty()) {
                    // The button is found by reflection on R.id, so "stats" maps to
                    // button_bar_stats. A name with no such field throws and ends the run.
                    int button = R.id.class.getField("button_bar_" + name).getInt(null);
                    screen.findViewById(button).performClick();
                    // Logged out, the account button offers log in and register: the start shows the register form.
                    AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
                    if (choice != null && choice.isShowing()) {
                        // Item 1 of that choice is register, and the dialog is only answered when
                        // it is showing, so screens without a choice pass through.
                        shadowOf(choice).clickOnItem(1);
                    }
                    // The home button keeps the current activity, while every other button is
                    // expected to have started a new one.
                    screen = name.equals("home") ? screen : TestSupport.startNext();
                    show(screen, name);
                }
            }
        } finally {
            account.stop();
            weather.stop();
        }
    }

    /** Lets the screen's background work finish, then prints its texts and saves its picture. */
    private static void show(Activity screen, String name) throws Exception {
        // Fifty idles with 20 ms sleeps give about 1 s for loaders and other background work to
        // post their results.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + name + " (" + screen.getClass().getSimpleName() + ")");
        printTexts(root);
        // createBitmap needs a width and height above zero, so the decor view must already be laid
        // out at the configured 360 by 640 dp size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== saved " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
