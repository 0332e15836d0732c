/*
 * Reads alarm rows through AlarmProvider's content URI to find the soonest active alarm, list the
 * active alarms that fall before a given time or within the next 24 hours, and switch off every
 * active nap. Every query filters on active = "1" and an alarm_type holding the ordinal of
 * Alarm.AlarmType.Alarm or Nap, so the stored type column must keep matching the enum order. The
 * methods are static and share no state; each row becomes an Alarm through
 * AlarmProvider.alarmFromCursor, except in the nap cancel, which builds an Alarm from the _id
 * column alone.
 */
package com.tallazo.android.sleep.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.provider.AlarmProvider;
import com.tallazo.android.sleep.utilility.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeHelper {
    private static final String TAG = "HomeHelper";
    
    /**
     * Returns null when the cursor is null, no active alarm of type Alarm exists, or the query
     * throws SQLException.
     */
    public static Alarm getNextAlarm(Context context) {

        Alarm openAlarm = null;

        try {
            final Cursor cursor = context.getContentResolver().query(AlarmProvider.CONTENT_URI, null,
                                                                     "active = ? AND alarm_type = ?",
                                                                     new String[] { "1", Integer.toString(Alarm.AlarmType.Alarm.ordinal()) },
                                                                     null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Starting at Long.MAX_VALUE lets the first row always win; the strict
                    // less-than keeps the earlier row when two alarms share the same next time.
                    long shortestDelta = Long.MAX_VALUE;
                    do {
                        final Alarm alarm = AlarmProvider.alarmFromCursor(cursor);

                        final long milliUntilAlarm = alarm.getNextAlarmTimeInMillis();

                        if (milliUntilAlarm < shortestDelta) {
                            openAlarm = alarm;
                            shortestDelta = milliUntilAlarm;
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            openAlarm = null;
        }

        return openAlarm;
    }
    
    /**
     * Never returns null: a time that is not after now, such as one in the past, gives an empty
     * list, and a failure during the query returns whatever alarms were added before it.
     */
    public static List<Alarm> getAlarmsBeforeTime(Context context, long timeMillis) {
        final Date endTime = new Date(timeMillis);
        final Date now = new Date();

        List<Alarm> alarms = null;

        if (now.before(endTime)) {
            alarms = new ArrayList<Alarm>();

            // getNextAlarmTimeInMillis is compared against this gap, so it is treated as time
            // remaining; with the end 2 hours ahead, endDelta is 7,200,000 and an alarm 7,200,000
            // ms away is still included by the <= test.
            final long endDelta = endTime.getTime() - now.getTime();

            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(AlarmProvider.CONTENT_URI, null,
                        "active = ? AND alarm_type = ?",
                        new String[] { "1", Integer.toString(Alarm.AlarmType.Alarm.ordinal()) }, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            final Alarm alarm = AlarmProvider.alarmFromCursor(cursor);

                            if (alarm.getNextAlarmTimeInMillis() <= endDelta) {
                                alarms.add(alarm);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            alarms = new ArrayList<Alarm>();
        }

        return alarms;
    }

    public static List<Alarm> getNext24HourAlarms(Context context) {
        final Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(System.currentTimeMillis());

        // Moves the end 24 hours past the current time; Calendar rolls the date over as needed.
        endTime.add(Calendar.HOUR, 24);

        return getAlarmsBeforeTime(context, endTime.getTimeInMillis());
    }

    /**
     * Nothing is updated when there are no active naps, because the update sits inside the
     * moveToFirst branch.
     */
    public static void cancelActiveNaps(Context context) {
        final Cursor cursor = context.getContentResolver().query(AlarmProvider.CONTENT_URI,
                new String[] { "_id" }, "active = ? AND alarm_type = ?",
                new String[] { "1", Integer.toString(Alarm.AlarmType.Nap.ordinal()) }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    final Alarm alarm = new Alarm(cursor.getLong(cursor.getColumnIndex("_id")));
                    // Only the _id is loaded, so Alarm.cancelAlarm gets an Alarm that carries the
                    // row id and no other column.
                    Alarm.cancelAlarm(alarm, context);
                } while (cursor.moveToNext());

                // After every nap is cancelled one at a time, a single update clears the active
                // flag on all rows matching the same filter as the query.
                ContentValues values = new ContentValues();
                values.put("active", false);

                context.getContentResolver()
                        .update(AlarmProvider.CONTENT_URI, values,
                                "active = ? AND alarm_type = ?",
                                new String[] { "1", Integer.toString(Alarm.AlarmType.Nap.ordinal()) });
            }

            cursor.close();
        }
    }
}
