/*
 * Handles alarm broadcasts that carry an alarm id extra. For any action other than the kill action
 * it loads the alarm through AlarmProvider and, if one is found, wakes the CPU, closes system
 * dialogs, brings HomeActivity forward, starts the alert service and posts an ongoing
 * notification. For the kill action it stops that same service. A missing or non-positive id only
 * logs an error.
 */
package com.tallazo.android.sleep.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.activity.HomeActivity;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.provider.AlarmProvider;
import com.tallazo.android.sleep.utilility.AlarmWakeLock;
import com.tallazo.android.sleep.utilility.Log;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The default of -1 makes a missing extra fail the id > 0 test, and an id of 0 is rejected
        // the same way.
        long id = intent.getLongExtra("intent.extra.alarm.id", -1);
        String action = intent.getAction();

        // do we have a valid id
        if (id > 0) {

            // we aren't here to remove the alarm, so play it
            if (!"com.tallazo.android.sleep.ALARM_KILLED_ACTION".equals(action)) {

                // fetch the alarm
                Uri uri = AlarmProvider.getContentUri(id);
                // The cursor is closed right after conversion, so the Alarm must hold its own
                // values rather than read from the cursor later.
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                // If this yields null, nothing is shown or played.
                Alarm alarm = AlarmProvider.singleAlarmFromCursor(cursor);
                cursor.close();

                // we have an alarm
                if (alarm != null) {
                    long currentTimeInMillis = System.currentTimeMillis();

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentTimeInMillis);
                    calendar.set(Calendar.HOUR, alarm.getHour());
                    calendar.set(Calendar.MINUTE, alarm.getMinute());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    Calendar now = Calendar.getInstance();
                    now.setTimeInMillis(currentTimeInMillis);

                    // display the activity
                    AlarmWakeLock.acquireCpuWakeLock(context);

                    // Dismisses open system dialogs such as the notification shade so the activity
                    // started next is visible.
                    Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    context.sendBroadcast(closeDialogs);

                    Intent homeActivity = new Intent(context, HomeActivity.class);
                    homeActivity.putExtra("intent.extra.alarm.id", id);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                    // context; FLAG_ACTIVITY_NO_USER_ACTION keeps the departing activity from
                    // receiving onUserLeaveHint.
                    homeActivity.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeActivity);

                    // start the alarm sound
                    Intent playSound = new Intent("com.tallazo.android.sleep.ALARM_ALERT_ACTION");
                    playSound.putExtra("intent.extra.alarm.id", id);
                    // setPackage limits this implicit action to this app's own service; the kill
                    // branch builds an identical intent so stopService reaches the same one.
                    playSound.setPackage(context.getPackageName());
                    context.startService(playSound);

                    // add notification in the drawer
                    Intent intoPlay = new Intent(context, HomeActivity.class);
                    intoPlay.putExtra("intent.extra.alarm.id", alarm.getAlarmId());

                    // Extras alone do not make PendingIntents distinct, so the alarm id is used as
                    // the request code to give each alarm its own; the cast to int keeps only the
                    // low 32 bits.
                    PendingIntent pendingNotify = PendingIntent.getActivity(context, (int) alarm.getAlarmId(), intoPlay,
                            0);

                    // open the home activity on notification click
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = new Notification(R.drawable.icon, alarm.getName(), System.currentTimeMillis());
                    // Ongoing and no-clear, so the user cannot swipe it away; it stays until
                    // something cancels it by the same id.
                    notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                    notification.setLatestEventInfo(context, context.getString(R.string.app_name), alarm.getName(), pendingNotify);
                    // Using the alarm id as the notification id means firing the same alarm again
                    // replaces its notification instead of adding another.
                    notificationManager.notify((int) alarm.getAlarmId(), notification);

                }
            }

            // kill the alarm
            else {
                // Same action, extra and package as the start intent in the other branch, so this
                // stops the service that one started.
                Intent stopPlay = new Intent("com.tallazo.android.sleep.ALARM_ALERT_ACTION");
                stopPlay.putExtra("intent.extra.alarm.id", id);
                stopPlay.setPackage(context.getPackageName());
                context.stopService(stopPlay);
            }
        } else {
            Log.e("AlarmReciever", "Alarm fired but id was missing");
        }

    }
}
