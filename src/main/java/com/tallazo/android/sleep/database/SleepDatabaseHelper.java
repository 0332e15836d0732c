/*
 * Creates the app's SQLite schema the first time the database file is opened. SQLiteOpenHelper
 * calls onCreate once, when the file does not exist yet, and the four CREATE TABLE statements run
 * there in order. Every table gets an autoincrementing _id key. stat_events has one column for
 * each field of StatEvent, and stat_music has one for each field of StatMusic.
 */
package com.tallazo.android.sleep.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the one database file that holds the alarms, reminders, stat_events and stat_music tables.
 * The alarm query joins reminders, and a reminder delete writes alarms, so all four share it.
 * Columns that the providers compare with string arguments are INTEGER, so that the comparison
 * converts the argument.
 */
public class SleepDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "sleep.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * this one is higher. Raising it without filling in onUpgrade therefore leaves an existing
	 * file's tables unchanged.
	 */
	private static final int DATABASE_VERSION = 1;

	public SleepDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
		// half-built schema behind.
		db.execSQL("CREATE TABLE alarms ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "alarm_type INTEGER, "
				+ "name TEXT, "
				+ "hour INTEGER, "
				+ "minute INTEGER, "
				+ "repeat_options INTEGER, "
				+ "snooze_minutes INTEGER, "
				+ "vibrate INTEGER, "
				+ "sleep_timer_duration INTEGER, "
				+ "active INTEGER, "
				+ "bedtime_reminder_id INTEGER, "
				+ "wakeup_reminder_id INTEGER, "
				+ "bedtime_source TEXT, "
				+ "wakeup_source TEXT)");

		db.execSQL("CREATE TABLE reminders ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "body TEXT)");

		db.execSQL("CREATE TABLE stat_events ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "timestamp INTEGER, "
				+ "type INTEGER, "
				+ "month INTEGER, "
				+ "day INTEGER, "
				+ "year INTEGER, "
				+ "hour INTEGER, "
				+ "minute INTEGER)");

		db.execSQL("CREATE TABLE stat_music ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "timestamp INTEGER, "
				+ "type INTEGER, "
				+ "album TEXT, "
				+ "artist TEXT, "
				+ "genre TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
