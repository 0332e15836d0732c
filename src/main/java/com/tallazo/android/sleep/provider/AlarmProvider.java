/*
 * Content provider for the alarms table, sharing the SQLite database that SleepDatabaseHelper
 * opens in onCreate. URIs either address the whole collection or one alarm by id. Each insert,
 * update and delete notifies observers of the URI and broadcasts an alarm_updated intent. Queries
 * with the default projection left-join the reminders table twice to add both reminder bodies. The
 * static helpers turn an Alarm into ContentValues and a cursor row back into an Alarm, storing
 * sources as JSON through AlarmSourceFactory.
 */
package com.tallazo.android.sleep.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.tallazo.android.sleep.database.SleepDatabaseHelper;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.model.AlarmSource;
import com.tallazo.android.sleep.model.AlarmSourceFactory;
import com.tallazo.android.sleep.model.Reminder;
import com.tallazo.android.sleep.utilility.EnumHelpers;
import com.tallazo.android.sleep.utilility.Log;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmProvider extends ContentProvider {
	
	private static final String TAG = "AlarmProvider";

	/**
	 * UriMatcher codes: ALARM for "alarms", ALARM_ID for "alarms/#".
	 */
	private static final int ALARM = 1;
	private static final int ALARM_ID = 2;		

	public static final Uri CONTENT_URI = Uri.parse("content://com.tallazo.android.sleep.provider.AlarmProvider/alarms");

	public static final String COLLECTION_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ihomesleep.alarm";
	public static final String SINGLE_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ihomesleep.alarm";
	
	/**
	 * Alarms are grouped by type ordinal, then ordered by time of day.
	 */
	public static final String DEFAULT_SORT_ORDER = "alarm_type, hour, minute";

	/**
	 * insert rejects any ContentValues that lacks one of these keys. Their values may still be
	 * null, as alarmContentValues puts for missing reminders.
	 */
	public static final String[] REQUIRED_COLUMNS = new String[] { 
		"alarm_type", 
		"active", 
		"bedtime_reminder_id", 
		"bedtime_source", 
		"hour",
		"minute",
		"name",
		"repeat_options",
		"sleep_timer_duration",
		"snooze_minutes",
		"vibrate",
		"wakeup_reminder_id",
		"wakeup_source"
	};

	/**
	 * _id is qualified because both joined reminder aliases also have an _id. The two body aliases
	 * are the columns alarmFromCursor reads for reminders.
	 */
	public static final String[] DEFAULT_PROJECTION = new String[] {
		"alarms._id",
		"alarm_type", 
		"active", 
		"bedtime_reminder_id", 
		"bedtime_source", 
		"hour",
		"minute",
		"name",
		"repeat_options",
		"sleep_timer_duration",
		"snooze_minutes",
		"vibrate",
		"wakeup_reminder_id",
		"wakeup_source",
		"bedtime.body as bedtime_reminder_body",
		"wakeup.body as wakeup_reminder_body"
	};

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);		

	private SleepDatabaseHelper sleepDatabaseHelper;
	private SQLiteDatabase database;
		
	static {
		MATCHER.addURI("com.tallazo.android.sleep.provider.AlarmProvider", "alarms", ALARM);		
		MATCHER.addURI("com.tallazo.android.sleep.provider.AlarmProvider", "alarms/#", ALARM_ID);
	}
	
	@Override
	public boolean onCreate() {
		// The one writable database is kept for the provider's lifetime and used by every
		// operation.
		sleepDatabaseHelper = new SleepDatabaseHelper(getContext());
		database = sleepDatabaseHelper.getWritableDatabase();
		
		return (database != null);
	}

	@Override
	public String getType(Uri uri) {
		// Only an exact "alarms" match counts as a collection. Any other URI, including one the
		// matcher does not know, is reported as a single item.
		return isCollectionUri(uri) ? COLLECTION_TYPE : SINGLE_TYPE;
	}
	
	private boolean isCollectionUri(Uri uri) {
		return MATCHER.match(uri) == ALARM;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsAffected;
		
		if (isCollectionUri(uri)) {
			rowsAffected = database.delete("alarms", selection, selectionArgs);			
		} else {
			// For "alarms/7" the path segments are ["alarms", "7"], so index 1 is the id.
			String alarmId = uri.getPathSegments().get(1);
			// The id is combined with any caller selection. For example, id 7 with selection
			// "active=1" gives "_id=7 AND (active=1)".
			String where = "_id=" + alarmId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			rowsAffected = database.delete("alarms", where, selectionArgs);			
		}
		
		// Observers and broadcast receivers are told even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().sendBroadcast(new Intent("com.tallazo.android.sleep.action.alarm_updated"));
		
		return rowsAffected;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!isCollectionUri(uri)) {
			throw new IllegalArgumentException("Unknown URL " +  uri);
		}
		
		// Every key in REQUIRED_COLUMNS must be present, so a partial alarm is refused before
		// SQLite is reached.
		for (String colName : REQUIRED_COLUMNS) {
			if (!values.containsKey(colName)) {
				throw new IllegalArgumentException("Missing column: " + colName);
			}
		}

		long rowId = database.insert("alarms", null, values);
		
		// SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException
		// below.
		if (rowId > 0) {
			Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, rowId);			
			getContext().getContentResolver().notifyChange(uri, null);
			getContext().sendBroadcast(new Intent("com.tallazo.android.sleep.action.alarm_updated"));
			
			return itemUri;
		}
		
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		
		// The default projection needs the reminder bodies, so join both reminders.
		if (projection == null || projection == DEFAULT_PROJECTION) {
			builder.setTables("alarms LEFT JOIN " +
			                  "reminders AS bedtime ON bedtime._id = bedtime_reminder_id" +
			                  " LEFT JOIN reminders AS wakeup ON wakeup._id = wakeup_reminder_id"
					         );
		} else {
			builder.setTables("alarms");
		}
		
		if (!isCollectionUri(uri)) {
			// The table-qualified name keeps the id filter on the alarm row when the reminder
			// tables are joined.
			builder.appendWhere("alarms._id=" + uri.getPathSegments().get(1));
		}
		
		String orderBy;
		
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		
		// Null is replaced only after the table has been chosen, so null still led to the joined
		// tables above.
		if (projection == null) {
			projection = DEFAULT_PROJECTION;
		}
		
		Cursor cursor = builder.query(database, projection, selection, selectionArgs, null, null, orderBy);
		// Lets cursors on this URI refresh when the notifyChange calls in insert, update or delete
		// fire.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		int rowsAffected;
		
		if (isCollectionUri(uri)) {
			rowsAffected = database.update("alarms", values, selection, selectionArgs);			
		} else {
			String alarmId = uri.getPathSegments().get(1);
			String where = "_id=" + alarmId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			rowsAffected = database.update("alarms", values, where, selectionArgs);			
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().sendBroadcast(new Intent("com.tallazo.android.sleep.action.alarm_updated"));
		
		return rowsAffected;
	}

	/**
	 * For example, id 12 gives ".../alarms/12", which isCollectionUri treats as a single alarm.
	 */
	public static Uri getContentUri(long alarmId) {		
		return Uri.withAppendedPath(AlarmProvider.CONTENT_URI, Long.toString(alarmId));
	}
	
	public static ContentValues alarmContentValues(Alarm alarm) {
		ContentValues values = new ContentValues();

		// An id of 0 or less is left out so SQLite assigns one on insert.
		if (alarm.getAlarmId() > 0) {
			values.put("_id", alarm.getAlarmId());
		}
		
		// The type is stored as an enum ordinal, and alarmFromCursor indexes AlarmType.values()
		// with it. Reordering the enum constants changes the meaning of rows already stored.
		values.put("alarm_type", alarm.getAlarmType().ordinal());
		values.put("name", alarm.getName());
		values.put("hour", alarm.getHour());
		values.put("minute", alarm.getMinute());
		// The repeat set is packed into one integer column, which alarmFromCursor unpacks with
		// EnumHelpers.decode.
		values.put("repeat_options", EnumHelpers.encode(alarm.getRepeatOptions()));
		values.put("snooze_minutes", alarm.getSnoozeMinutes());
		values.put("vibrate", alarm.isVibrate());
		values.put("sleep_timer_duration", alarm.getSleepTimerDuration());
		values.put("active", alarm.isActive());
		
		// An absent reminder is stored as SQL NULL. A reminder that has never been stored still
		// writes its id of -1.
		if (alarm.getBedtimeReminder() != null) {
			values.put("bedtime_reminder_id", alarm.getBedtimeReminder().getId());
		} else {
			values.putNull("bedtime_reminder_id");
		}

		if (alarm.getWakeupReminder() != null) {
			values.put("wakeup_reminder_id", alarm.getWakeupReminder().getId());
		} else {
			values.putNull("wakeup_reminder_id");
		}
				
		// Each source is stored as a JSON string, or null when the alarm has no source.
		values.put("bedtime_source", AlarmSourceFactory.jsonFromAlarmSource(alarm.getBedtimeSource()));
		values.put("wakeup_source", AlarmSourceFactory.jsonFromAlarmSource(alarm.getWakeupSource()));
		
		return values;
	}

	/**
	 * Reads the row the cursor is currently on. The cursor must include the reminder body aliases,
	 * which only the default projection provides.
	 */
	public static Alarm alarmFromCursor(Cursor cursor) {
		int alarmId = cursor.getInt(cursor.getColumnIndex("_id"));
		
		int alarmTypeOrdinal = cursor.getInt(cursor.getColumnIndex("alarm_type"));		
		Alarm.AlarmType alarmType = Alarm.AlarmType.values()[alarmTypeOrdinal];
		
		String name = cursor.getString(cursor.getColumnIndex("name"));
		
		int hour = cursor.getInt(cursor.getColumnIndex("hour"));
		int minute = cursor.getInt(cursor.getColumnIndex("minute"));
		
		int repeatInt = cursor.getInt(cursor.getColumnIndex("repeat_options"));
		int snoozeMinutes = cursor.getInt(cursor.getColumnIndex("snooze_minutes"));
		
		EnumSet<Alarm.RepeatOptions> repeatOptions = EnumHelpers.decode(repeatInt, Alarm.RepeatOptions.class);
		
		int vibrateInt = cursor.getInt(cursor.getColumnIndex("vibrate"));
		// Booleans are stored as integers; any value above 0 reads as true.
		boolean vibrate = (vibrateInt > 0);
		
		int sleepTimerDuration = cursor.getInt(cursor.getColumnIndex("sleep_timer_duration"));
		
		int activeInt = cursor.getInt(cursor.getColumnIndex("active"));
		boolean active = (activeInt > 0);
		
		int bedtimeReminderId = cursor.getInt(cursor.getColumnIndex("bedtime_reminder_id"));
		Reminder bedtimeReminder = null;
		
		// Only an id above 0 creates a Reminder, so ids of 0 or less leave the alarm without one.
		if (bedtimeReminderId > 0) {
			String body = cursor.getString(cursor.getColumnIndex("bedtime_reminder_body"));
			bedtimeReminder = new Reminder(body);
			bedtimeReminder.setId(bedtimeReminderId);
		}

		int wakeupReminderId = cursor.getInt(cursor.getColumnIndex("wakeup_reminder_id"));
		Reminder wakeupReminder = null;
		
		if (wakeupReminderId > 0) {
			String body = cursor.getString(cursor.getColumnIndex("wakeup_reminder_body"));
			wakeupReminder = new Reminder(body);
			wakeupReminder.setId(wakeupReminderId);
		}
		
		String bedtimeSourceJSON = cursor.getString(cursor.getColumnIndex("bedtime_source"));
		AlarmSource bedtimeSource = null;
		AlarmSource wakeupSource = null;
		
		// One try covers both sources. Invalid bedtime JSON skips reading the wakeup source, so
		// both come back null. A NULL column also gives a null source; the Alarm constructor
		// puts its default in place of a null one.
		try {
			// The stored string is parsed here and then passed to the JSONObject overload of
			// alarmSourceFromJSON.
			bedtimeSource = AlarmSourceFactory.alarmSourceFromJSON(bedtimeSourceJSON == null ? null : new JSONObject(bedtimeSourceJSON));
			
			String wakeupSourceJSON = cursor.getString(cursor.getColumnIndex("wakeup_source"));
			wakeupSource = AlarmSourceFactory.alarmSourceFromJSON(wakeupSourceJSON == null ? null : new JSONObject(wakeupSourceJSON));
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		Alarm alarm = new Alarm(alarmType, name, hour, minute, repeatOptions, snoozeMinutes, vibrate, sleepTimerDuration, active, bedtimeReminder, wakeupReminder, bedtimeSource, wakeupSource);
		alarm.setAlarmId(alarmId);
		
		return alarm;
	}

	/**
	 * Moves to the first row and reads it. Returns null for a null or empty cursor, and ignores
	 * any further rows.
	 */
	public static Alarm singleAlarmFromCursor(Cursor cursor) {
		Alarm alarm = null;
		
		if (cursor != null && cursor.moveToFirst()) {
			alarm = alarmFromCursor(cursor);
		}
		
		return alarm;
	}
}
