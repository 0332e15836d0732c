/*
 * Robolectric tests of the home-screen widget that WidgetProvider draws. addWidget starts the app,
 * reads the initial layout from the provider's manifest meta-data and creates one widget, storing
 * its id in widgetId. view, text, tap and assertButton all read that id, so addWidget must run
 * first in each test. The WidgetHost shadow routes provider-wide updates to that widget, so the
 * views read here follow each redraw. ticks picks, from the shadow AlarmManager, the repeating
 * alarms that are aimed at WidgetProvider.
 */
package com.tallazo.android.sleep;

import static com.tallazo.android.sleep.TestSupport.addAlarm;
import static com.tallazo.android.sleep.TestSupport.alarmInHours;
import static com.tallazo.android.sleep.TestSupport.count;
import static com.tallazo.android.sleep.TestSupport.lastEventType;
import static com.tallazo.android.sleep.TestSupport.slide;
import static com.tallazo.android.sleep.TestSupport.start;
import static com.tallazo.android.sleep.TestSupport.startApp;
import static com.tallazo.android.sleep.TestSupport.startNext;
import static com.tallazo.android.sleep.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tallazo.android.sleep.activity.AlarmListActivity;
import com.tallazo.android.sleep.activity.HomeActivity;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.provider.StatsProvider;
import com.tallazo.android.sleep.receiver.WidgetProvider;
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.utilility.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/** The widget as the home screen's host adds it, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {

    /**
     * The host's AppWidgetManager updates widgets by id only; as Android's widget service does, an
     * update for a provider (the form WidgetProvider sends) goes to every widget of that provider.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds gives the ids that createWidget registered for the provider, so
            // before addWidget an update reaches no widget.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences preferences = new Preferences(app);
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private int widgetId;

    /** Starts the app, then adds the widget to the home screen with the layout its manifest entry names. */
    private void addWidget() throws Exception {
        startApp();
        XmlResourceParser info = app.getPackageManager()
                .getReceiverInfo(new ComponentName(app, WidgetProvider.class), PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Advances past the document start to the first element, whose attributes are read next.
        while (info.next() != XmlPullParser.START_TAG) { }
        // The attribute is read in the android namespace; 0 comes back if it is missing.
        int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        // The layout comes from the manifest entry, so the widget under test is built from the
        // same layout a launcher would use.
        widgetId = shadowOf(widgets).createWidget(WidgetProvider.class, layout);
        waitUntil(() -> true);
    }

    private View view(int id) {
        return shadowOf(widgets).getViewFor(widgetId).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the view and starts the activity its PendingIntent asks for. */
    private Activity tap(int id, String action) throws Exception {
        view(id).performClick();
        // getNextStartedActivity takes the intent that the click's PendingIntent started off the
        // shadow's queue; its action is checked before start builds the activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return start(intent);
    }

    private List<ScheduledAlarm> ticks() {
        List<ScheduledAlarm> ticks = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only alarms whose PendingIntent targets WidgetProvider count, so other alarms the
            // app schedules are left out.
            if (WidgetProvider.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                ticks.add(alarm);
            }
        }
        return ticks;
    }

    private void assertButton(int label, int background) {
        assertEquals(app.getString(label), text(R.id.widget_slider_button));
        // The background is compared by the drawable resource it was created from, for example
        // R.drawable.button_slider_bg for bedtime.
        assertEquals(background, shadowOf(view(R.id.widget_slider_button).getBackground()).getCreatedFromResId());
    }

    @Test
    public void showsTheClockTheNextAlarmAndTheBedtimeButtonAndTicksEachMinuteUntilRemoved() throws Exception {
        Alarm alarm = addAlarm(alarmInHours(3, "Early train"));
        Alarm off = alarmInHours(1, "Off");
        // Inactive and two hours sooner than the active alarm; the label must still name Early
        // train, so inactive alarms are skipped.
        off.setActive(false);
        addAlarm(off);
        Date before = new Date();
        addWidget();
        Date after = new Date();

        String clock = text(R.id.widget_clock_label) + " " + text(R.id.widget_am_pm_label);
        SimpleDateFormat format = new SimpleDateFormat("h:mm a");
        // The minute may turn during addWidget, so the "h:mm a" text of either minute, such as
        // "9:05 PM", passes.
        assertTrue(clock, clock.equals(format.format(before)) || clock.equals(format.format(after)));
        assertEquals(View.VISIBLE, view(R.id.widget_next_alarm_label).getVisibility());
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(alarm.getAlarmTimeDate()) + " Early train",
                text(R.id.widget_next_alarm_label));
        assertButton(R.string.bedtime_button_slider_label, R.drawable.button_slider_bg);

        assertEquals(1, ticks().size());
        ScheduledAlarm tick = ticks().get(0);
        assertEquals(AlarmManager.RTC, tick.type);
        assertEquals(60000, tick.interval);
        // Worked example: a widget added at 10:15:20 gets its first tick at 10:16:00, a whole
        // multiple of 60000 ms no later than a minute after it was added.
        assertEquals(0, tick.triggerAtTime % 60000);
        assertTrue(tick.triggerAtTime > before.getTime() && tick.triggerAtTime <= after.getTime() + 60000);
        // A tick redraws the clock.
        ((TextView) view(R.id.widget_clock_label)).setText("");
        tick.operation.send();
        waitUntil(() -> !text(R.id.widget_clock_label).isEmpty());

        // Removing the last widget: the host tells the provider it is disabled.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(app, WidgetProvider.class)));
        // The provider cancels its tick when disabled; waitUntil allows for the broadcast arriving
        // later.
        waitUntil(() -> ticks().isEmpty());
    }

    @Test
    public void theButtonGoesToBedThenWakesUpAsTheSliderDoes() throws Exception {
        addWidget();

        Activity home = tap(R.id.widget_slider_button, WidgetProvider.APPWIDGET_BEDTIME_ACTION);
        assertTrue(home instanceof HomeActivity);
        // The home screen enters bedtime mode and records exactly one event, of type Sleep, before
        // the checks below.
        waitUntil(() -> preferences.isBedtimeMode() && count(StatsProvider.EVENTS_CONTENT_URI) == 1);
        assertEquals(StatEvent.Type.Sleep, lastEventType());
        assertEquals("wakeup", home.findViewById(R.id.button_slider).getTag());
        assertButton(R.string.wakeup_button_slider_label, R.drawable.button_slider_wakeup_bg);

        // The redrawn button now carries the wake-up action, which adds a second event, of type
        // Wake.
        home = tap(R.id.widget_slider_button, WidgetProvider.APPWIDGET_WAKEUP_ACTION);
        waitUntil(() -> !preferences.isBedtimeMode() && count(StatsProvider.EVENTS_CONTENT_URI) == 2);
        assertEquals(StatEvent.Type.Wake, lastEventType());
        assertEquals("bedtime", home.findViewById(R.id.button_slider).getTag());
        assertButton(R.string.bedtime_button_slider_label, R.drawable.button_slider_bg);
    }

    @Test
    public void tappingTheClockOpensTheAlarmList() throws Exception {
        addWidget();
        view(R.id.widget_clock_layout).performClick();
        assertEquals(AlarmListActivity.class, startNext().getClass());
    }

    @Test
    public void followsAnAlarmAddedRingingAndTurnedOffByTheSlider() throws Exception {
        addWidget();
        assertEquals(View.GONE, view(R.id.widget_next_alarm_label).getVisibility());

        Alarm once = alarmInHours(1, "Once");
        // An empty repeat set makes a one-time alarm, which the slider below turns off.
        once.setRepeatOptions(EnumSet.noneOf(Alarm.RepeatOptions.class));
        addAlarm(once);
        // Only saving the alarm redraws the widget; the test sends the widget nothing.
        waitUntil(() -> view(R.id.widget_next_alarm_label).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.widget_next_alarm_label).endsWith(" Once"));

        // It rings: the home screen opens for it in bedtime mode, then the slider wakes up and
        // turns the one-time alarm off.
        Intent ringing = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ringing.putExtra("intent.extra.alarm.id", once.getAlarmId());
        Activity home = start(ringing);
        // The widget already shows the wake-up button because the home screen entered bedtime mode
        // for the alarm.
        assertButton(R.string.wakeup_button_slider_label, R.drawable.button_slider_wakeup_bg);
        slide(home);
        // The label hides because the one-time alarm was turned off and no other alarm remains.
        waitUntil(() -> view(R.id.widget_next_alarm_label).getVisibility() == View.GONE);
        assertButton(R.string.bedtime_button_slider_label, R.drawable.button_slider_bg);
    }
}
