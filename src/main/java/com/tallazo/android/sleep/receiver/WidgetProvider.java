/*
 * Renders one home-screen widget layout showing the clock, the next alarm and a slider button
 * whose target flips between bedtime and wakeup modes, and keeps it refreshed. onReceive sends
 * three app broadcasts straight into onUpdate. On the system update broadcast it schedules a
 * repeating RTC alarm that re-sends the update broadcast every minute, tagged with a custom URI
 * scheme so its arrival does not schedule again. The base class then turns each update broadcast
 * carrying widget ids into an onUpdate call. onDisabled cancels the repeating alarm by rebuilding
 * an equal PendingIntent.
 */
package com.tallazo.android.sleep.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.activity.AlarmListActivity;
import com.tallazo.android.sleep.activity.HomeActivity;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.utilility.AnalyticsUtil;
import com.tallazo.android.sleep.utilility.Log;
import com.tallazo.android.sleep.utilility.Preferences;
import com.tallazo.android.sleep.widget.HomeHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class WidgetProvider extends AppWidgetProvider{

	/**
	 * Period of the repeating refresh alarm in milliseconds, and also the boundary the first
	 * trigger time is rounded up to.
	 */
	private static final int ALARM_MANAGER_UPDATE_INTERVAL = 60 * 1000; // 1 min
	
	/**
	 * URI scheme set on the self-scheduled update intent; onReceive uses it to tell those
	 * broadcasts from ones the system sends, and onDisabled needs the same data URI for its cancel
	 * to match.
	 */
	private static final String WIDGET_SCHEME = "sleepwidget";
	private static final String TAG = "Sleep Widget";
	
	public static final String APPWIDGET_ALARM_UPDATED_ACTION = "com.tallazo.android.sleep.action.alarm_updated";
	public static final String APPWIDGET_SLIDE_BEDTIME_ACTION = "com.tallazo.android.sleep.action.slide_bedtime";
	public static final String APPWIDGET_SLIDE_WAKEUP_ACTION = "com.tallazo.android.sleep.action.slide_wakeup";
	
	public static final String APPWIDGET_BEDTIME_ACTION = "android.appwidget.action.APPWIDGET_BEDTIMEACTION";
	public static final String APPWIDGET_WAKEUP_ACTION = "android.appwidget.action.APPWIDGET_WAKEUPACTION";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(TAG, "onUpdate widgets: " + Arrays.toString(appWidgetIds));
		
		// Builds the full view state each time and pushes it to every instance through the
		// ComponentName below, so the appWidgetIds argument is only logged and its contents never
		// matter.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);
		Preferences prefs = new Preferences(context);
		
		// Attach on-click listeners for the majority of views
		if (prefs.isBedtimeMode()) {
			// In bedtime mode the slider opens HomeActivity with the wakeup action, otherwise with
			// the bedtime action; both PendingIntents use request code 0 but differ in action, so
			// they stay distinct.
			Intent wakeupIntent = new Intent(context, HomeActivity.class);
			wakeupIntent.setAction(APPWIDGET_WAKEUP_ACTION);
			wakeupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingSlideWakeupIntent = PendingIntent.getActivity(context, 0, wakeupIntent, 0);
			
			// Wakeup button slider
			views.setOnClickPendingIntent(R.id.widget_slider_button, pendingSlideWakeupIntent);
			views.setInt(R.id.widget_slider_button, "setText", R.string.wakeup_button_slider_label);
			views.setInt(R.id.widget_slider_button, "setBackgroundResource", R.drawable.button_slider_wakeup_bg);
			
		} else {
			Intent bedtimeIntent = new Intent(context, HomeActivity.class);
			bedtimeIntent.setAction(APPWIDGET_BEDTIME_ACTION);
			bedtimeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingSlideBedtimeIntent = PendingIntent.getActivity(context, 0, bedtimeIntent, 0);
			
			// Bedtime button slider
			views.setOnClickPendingIntent(R.id.widget_slider_button, pendingSlideBedtimeIntent);
			views.setInt(R.id.widget_slider_button, "setText", R.string.bedtime_button_slider_label);
			views.setInt(R.id.widget_slider_button, "setBackgroundResource", R.drawable.button_slider_bg);
		}
		
		// Clock button linked to alarm list activity
		Intent alarmListIntent = new Intent(context, AlarmListActivity.class);
		alarmListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent clockPendingIntent = PendingIntent.getActivity(context, 0, alarmListIntent, 0);
		views.setOnClickPendingIntent(R.id.widget_clock_layout, clockPendingIntent);
		
		// Time and AM/PM marker go to separate labels, in the default locale; at 21:05 these give
		// "9:05" and the PM marker.
		SimpleDateFormat clockSDF = new SimpleDateFormat("h:mm");
		SimpleDateFormat amSDF = new SimpleDateFormat("a");
		Date now = new Date();
		String time = clockSDF.format(now);
		String amPmLabel = amSDF.format(now);
		views.setTextViewText(R.id.widget_clock_label, time);
		views.setTextViewText(R.id.widget_am_pm_label, amPmLabel);
		
		// Setup next alarm label
		Alarm nextAlarm = HomeHelper.getNextAlarm(context);
		// With no upcoming alarm the label is removed from the layout; otherwise it shows the
		// short time plus the alarm name, such as "7:30 AM Work".
		if (nextAlarm == null) {
			Log.d(TAG, "no next alarm");
			views.setViewVisibility(R.id.widget_next_alarm_label, View.GONE);
		} else {
			String alarmTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(nextAlarm.getAlarmTimeDate());
			final String nextAlarmStr = alarmTime + " " + nextAlarm.getName();
			Log.d(TAG, "next alarm found: " + nextAlarmStr);
			views.setTextViewText(R.id.widget_next_alarm_label, nextAlarmStr);
			views.setViewVisibility(R.id.widget_next_alarm_label, View.VISIBLE);
		}
		
		ComponentName widget = new ComponentName(context, WidgetProvider.class);
		appWidgetManager.updateAppWidget(widget, views);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    Log.d(TAG, "onReceive action: " + intent.getAction());
	    
	    AppWidgetManager awm = AppWidgetManager.getInstance(context);
	    String action = intent.getAction();
	    if (!TextUtils.isEmpty(action)) {
	        // These app broadcasts rebuild the widget at once; the one-element array only fills
	        // onUpdate's parameter, since onUpdate ignores the ids.
	        if (action.equals(APPWIDGET_SLIDE_WAKEUP_ACTION) ||
	                action.equals(APPWIDGET_SLIDE_BEDTIME_ACTION) ||
	                action.equals(APPWIDGET_ALARM_UPDATED_ACTION)) {
	            Log.d(TAG, "manual update");
	            onUpdate(context, awm, new int[1]);
	        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
	                && !WIDGET_SCHEME.equals(intent.getScheme())) { // avoids scheduling alarm loop
                Log.d(TAG, "Scheduling the alarm for the widgets");
                // The repeating alarm re-sends ACTION_APPWIDGET_UPDATE with the sleepwidget data
                // URI, so on arrival it skips this branch and only reaches super.onReceive, which
                // calls onUpdate because EXTRA_APPWIDGET_IDS is non-empty.
                Intent updateIntent = new Intent(context, WidgetProvider.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.setData(Uri.parse(WIDGET_SCHEME + "://widgets"));
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[1]);
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated system updates reuse one
                // PendingIntent, so setRepeating replaces the earlier schedule instead of adding
                // another.
                PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                long currentTime = System.currentTimeMillis();
                // Rounds up to the start of the next whole minute so the clock changes near the
                // minute boundary: at 125,000 ms, 125000 / 60000 = 2, plus one, times 60000 gives
                // 180,000 ms.
                currentTime = ((currentTime / ALARM_MANAGER_UPDATE_INTERVAL) + 1) * ALARM_MANAGER_UPDATE_INTERVAL;
                // RTC does not wake a sleeping device; the update is delivered when the device is
                // next awake.
                am.setRepeating(AlarmManager.RTC, currentTime, ALARM_MANAGER_UPDATE_INTERVAL, pendingUpdateIntent);
	        }
	    }
	    // Always passed on so the base class handles the standard widget broadcasts, including the
	    // self-scheduled updates.
	    super.onReceive(context, intent);
	}
	
	@Override
	public void onEnabled(Context context) {
	    Log.d(TAG, "onEnabled");
        AnalyticsUtil.getInstance(context).trackEvent("widget", "enabled");
        
		super.onEnabled(context);
	}
	
	@Override
	public void onDisabled(Context context) {
	    Log.d(TAG, "onDisabled; cancel any pending alarms");
        AnalyticsUtil.getInstance(context).trackEvent("widget", "disabled");
	    
	    // Rebuilt with the same component, action and data as the scheduled intent; extras play no
	    // part in intent matching, so this PendingIntent matches the one given to setRepeating and
	    // cancel removes it.
	    Intent updateIntent = new Intent(context, WidgetProvider.class);
	    updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    updateIntent.setData(Uri.parse(WIDGET_SCHEME + "://widgets"));
	    PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingUpdateIntent);
		
	    super.onDisabled(context);
	}

}
