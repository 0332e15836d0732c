/*
 * Content provider for the reminders table, opening the same database helper as AlarmProvider.
 * URIs address either all reminders or one by id. Deleting reminders also sets the matching
 * reminder id columns in the alarms table to NULL. That keeps alarms from pointing at rows that
 * are gone, but only this provider's URI is notified of the change. createContentValues and
 * reminderFromCursor convert between Reminder objects and rows.
 */
package com.tallazo.android.sleep.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.tallazo.android.sleep.database.SleepDatabaseHelper;
import com.tallazo.android.sleep.model.Reminder;

public class ReminderProvider extends ContentProvider {
	
	/**
	 * UriMatcher codes: REMINDER for "reminders", REMINDER_ID for "reminders/#".
	 */
	private static final int REMINDER = 1;
	private static final int REMINDER_ID = 2;		

	public static final Uri CONTENT_URI = Uri.parse("content://com.tallazo.android.sleep.provider.ReminderProvider/reminders");

	public static final String COLLECTION_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ihomesleep.reminder";
	public static final String SINGLE_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ihomesleep.reminder";
	
	public static final String DEFAULT_SORT_ORDER = "_id";

	/**
	 * insert requires a "body" key; its value may still be null.
	 */
	public static final String[] REQUIRED_COLUMNS = new String[] { 
		"body" 
	};

	public static final String[] DEFAULT_PROJECTION = new String[] {
		"_id",
		"body"
	};
	
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);		

	private SleepDatabaseHelper sleepDatabaseHelper;
	private SQLiteDatabase database;
		
	static {
		MATCHER.addURI("com.tallazo.android.sleep.provider.ReminderProvider", "reminders", REMINDER);		
		MATCHER.addURI("com.tallazo.android.sleep.provider.ReminderProvider", "reminders/#", REMINDER_ID);
	}
	
	@Override
	public boolean onCreate() {
		sleepDatabaseHelper = new SleepDatabaseHelper(getContext());
		database = sleepDatabaseHelper.getWritableDatabase();
		
		return (database != null);
	}

	@Override
	public String getType(Uri uri) {
		return isCollectionUri(uri) ? COLLECTION_TYPE : SINGLE_TYPE;
	}
	
	private boolean isCollectionUri(Uri uri) {
		return MATCHER.match(uri) == REMINDER;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsAffected;
		
		// A collection delete may remove any set of rows, so alarms are cleared by checking every
		// reference against the reminders that remain.
		if (isCollectionUri(uri)) {
			rowsAffected = database.delete("reminders", selection, selectionArgs);			
			// Alarms let go of every reminder that no longer exists.
			ContentValues bedtimeValues = new ContentValues();
			bedtimeValues.putNull("bedtime_reminder_id");
			// An alarm whose bedtime id is 5, with no reminder 5 left, gets NULL. An alarm already
			// holding NULL is untouched, since NULL NOT IN (...) is not true.
			database.update("alarms", bedtimeValues, "bedtime_reminder_id NOT IN (SELECT _id FROM reminders)", null);
			ContentValues wakeupValues = new ContentValues();
			wakeupValues.putNull("wakeup_reminder_id");
			database.update("alarms", wakeupValues, "wakeup_reminder_id NOT IN (SELECT _id FROM reminders)", null);
		} else {
			// For "reminders/3" the segments are ["reminders", "3"], and "3" becomes the id.
			String reminderId = uri.getPathSegments().get(1);
			String where = "_id=" + reminderId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			rowsAffected = database.delete("reminders", where, selectionArgs);
			
			// Detach the deleted reminder from any alarms that reference it.
			ContentValues bedtimeValues = new ContentValues();
			bedtimeValues.putNull("bedtime_reminder_id");
			
			// Alarms are cleared by id alone, and only when the reminder row was deleted.
			// AlarmProvider's observers are not notified of these updates.
			if (rowsAffected > 0) {
				database.update("alarms", 
						        bedtimeValues, 
						        "bedtime_reminder_id = ?",
	                            new String[] { reminderId });
			
				ContentValues wakeupValues = new ContentValues();
				wakeupValues.putNull("wakeup_reminder_id");
			
				database.update("alarms", 
				                wakeupValues, 
				                "wakeup_reminder_id = ?",
				                new String[] { reminderId });
			}
		}
		
		// Only the reminder URI is notified. No alarm_updated broadcast is sent, unlike in
		// AlarmProvider.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return rowsAffected;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!isCollectionUri(uri)) {
			throw new IllegalArgumentException("Unknown URL " +  uri);
		}
		
		for (String colName : REQUIRED_COLUMNS) {
			if (!values.containsKey(colName)) {
				throw new IllegalArgumentException("Missing column: " + colName);
			}
		}

		long rowId = database.insert("reminders", null, values);
		
		// SQLiteDatabase.insert returns -1 on failure, leading to the SQLException below.
		if (rowId > 0) {
			Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, rowId);			
			getContext().getContentResolver().notifyChange(uri, null);
			
			return itemUri;
		}
		
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("reminders");
		
		if (!isCollectionUri(uri)) {
			// A single-reminder URI filters on its id. A caller's selection is added to this by
			// the query builder.
			builder.appendWhere("_id=" + uri.getPathSegments().get(1));
		}
		
		String orderBy;
		
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		
		if (projection == null) {
			projection = DEFAULT_PROJECTION;
		}
		
		Cursor cursor = builder.query(database, projection, selection, selectionArgs, null, null, orderBy);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		int rowsAffected;
		
		if (isCollectionUri(uri)) {
			rowsAffected = database.update("reminders", values, selection, selectionArgs);			
		} else {
			String reminderId = uri.getPathSegments().get(1);
			String where = "_id=" + reminderId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			rowsAffected = database.update("reminders", values, where, selectionArgs);			
		}
		
		// As with delete, observers are notified even when no rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return rowsAffected;
	}

	public static Uri getContentUri(long reminderId) {
		return Uri.withAppendedPath(CONTENT_URI, Long.toString(reminderId));
	}

	/**
	 * An id of 0 or less is left out so the insert gets a new row id.
	 */
	public static ContentValues createContentValues(Reminder reminder) {
		ContentValues values = new ContentValues();

		if (reminder.getId() > 0) {
			values.put("_id", reminder.getId());
		}
		
		values.put("body", reminder.getBody());
		
		return values;
	}

	/**
	 * Reads the current row and expects both the _id and body columns, which DEFAULT_PROJECTION
	 * supplies.
	 */
	public static Reminder reminderFromCursor(Cursor cursor) {
		int reminderId = cursor.getInt(cursor.getColumnIndex("_id"));
		
		String body = cursor.getString(cursor.getColumnIndex("body"));
		
		Reminder reminder = new Reminder(body);
		reminder.setId(reminderId);
		
		return reminder;
	}
}
