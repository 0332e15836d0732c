/*
 * Exposes two SQLite tables, stat_events and stat_music, through a content provider that
 * recognises four URI shapes: a collection and a single numeric row id for each table. Every
 * operation first turns the URI into a MIME type with getType, then the private is* helpers pick
 * the table and decide whether the row id in the third path segment limits the operation. Writes
 * notify observers of the URI they were given, and query registers its cursor on its own URI, so
 * observers of that same URI are told of changes. The static helpers convert StatEvent and
 * StatMusic objects to ContentValues for insert, and cursor rows back into those objects.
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
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.stats.StatMusic;

public class StatsProvider extends ContentProvider {

    /**
     * These four strings are compared by plain equality in isCollectionUri, isMusicType and
     * isEventType, so each must stay distinct from the other three.
     */
    public final static String EVENT_COLLECTION_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ihomesleep.stat.event";
    public final static String EVENT_SINGLE_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ihomesleep.stat.event";
    public final static String MUSIC_COLLECTION_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ihomesleep.stat.music";
    public final static String MUSIC_SINGLE_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ihomesleep.stat.music";

    public final static Uri STATS_CONTENT_URI = Uri.parse("content://com.tallazo.android.sleep.provider.StatProvider/stats");
    public final static Uri EVENTS_CONTENT_URI = Uri.parse("content://com.tallazo.android.sleep.provider.StatProvider/stats/events");
    public final static Uri MUSIC_CONTENT_URI = Uri.parse("content://com.tallazo.android.sleep.provider.StatProvider/stats/music");

    /**
     * insert throws IllegalArgumentException naming the first of these keys that is absent from
     * the ContentValues of a new event row.
     */
    public final static String[] EVENT_REQUIRED_COLUMNS = { "timestamp", "type",
            "month", "day", "year", "hour",
            "minute" };

    /**
     * Used by query for event URIs when the projection is null; it holds every column
     * statEventFromCursor reads, so cursors built with it can always be converted.
     */
    public final static String[] EVENT_DEFAULT_PROJECTION = { "_id", "timestamp",
            "type", "month", "day", "year",
            "hour", "minute" };

    /**
     * Besides these keys, insert also requires at least one of artist, album or genre for a music
     * row.
     */
    public final static String[] MUSIC_REQUIRED_COLUMNS = { "timestamp", "type" };

    /**
     * Used by query for music URIs when the projection is null; it covers every column
     * statMusicFromCursor reads.
     */
    public final static String[] MUSIC_DEFAULT_PROJECTION = { "_id", "timestamp",
            "type", "album", "artist", "genre" };

    /**
     * Applied by query when sortOrder is null or empty, so rows come back oldest timestamp first.
     */
    public static final String DEFAULT_SORT_ORDER = "timestamp asc";

    // uri types
    private static final int STAT_EVENT = 1;
    /**
     * The "#" wildcard registered for the *_ID codes matches only digits, so a URI that maps to a
     * single-row type always has a numeric third path segment.
     */
    private static final int STAT_EVENT_ID = 2;
    private static final int STAT_MUSIC = 3;
    private static final int STAT_MUSIC_ID = 4;

    /**
     * Unregistered URIs, such as STATS_CONTENT_URI, match NO_MATCH, which makes getType return
     * null.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The authority here must equal the one inside the URI constants above, or those URIs
        // would not match.
        MATCHER.addURI("com.tallazo.android.sleep.provider.StatProvider", "stats/events", STAT_EVENT);
        MATCHER.addURI("com.tallazo.android.sleep.provider.StatProvider", "stats/events/#", STAT_EVENT_ID);
        MATCHER.addURI("com.tallazo.android.sleep.provider.StatProvider", "stats/music", STAT_MUSIC);
        MATCHER.addURI("com.tallazo.android.sleep.provider.StatProvider", "stats/music/#", STAT_MUSIC_ID);
    }

    /**
     * Set in onCreate; database is the single handle every query, insert, update and delete uses.
     */
    private SleepDatabaseHelper sleepDatabaseHelper;
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        sleepDatabaseHelper = new SleepDatabaseHelper(getContext());
        // Opened writable once, so that reads and writes share one connection for the provider's
        // lifetime.
        database = sleepDatabaseHelper.getWritableDatabase();
        // Returning false tells the platform the provider failed to start.
        return database != null;
    }

    @Override
    public String getType(Uri uri) {

        int type = MATCHER.match(uri);
        if (type == STAT_EVENT) {
            return EVENT_COLLECTION_TYPE;
        } else if (type == STAT_EVENT_ID) {
            return EVENT_SINGLE_TYPE;
        } else if (type == STAT_MUSIC) {
            return MUSIC_COLLECTION_TYPE;
        } else if (type == STAT_MUSIC_ID) {
            return MUSIC_SINGLE_TYPE;
        }

        return null;
    }

    /**
     * True only for the two collection types; a null type from an unmatched URI counts as not a
     * collection, so callers send it down their single-row path.
     */
    private boolean isCollectionUri(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        } else if (type.equals(MUSIC_COLLECTION_TYPE) || type.equals(EVENT_COLLECTION_TYPE)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isMusicType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        } else if (type.equals(MUSIC_COLLECTION_TYPE) || type.equals(MUSIC_SINGLE_TYPE)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isEventType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        } else if (type.equals(EVENT_COLLECTION_TYPE) || type.equals(EVENT_SINGLE_TYPE)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        // A null type from an unmatched URI is not a collection and not a music type, so it takes
        // the single-row branch against stat_events.
        String type = getType(uri);
        int count = 0;

        if (isCollectionUri(type)) {
            if (isEventType(type)) {
                count = database.delete("stat_events", where, whereArgs);
            } else {
                count = database.delete("stat_music", where, whereArgs);
            }

        } else {

            // For .../stats/events/12 the segments are ["stats", "events", "12"], so index 2 is
            // the row id.
            String segment = uri.getPathSegments().get(2);
            String table = isMusicType(type) ? "stat_music" : "stat_events";

            // Example: deleting .../stats/music/5 with where "timestamp < ?" runs "_id = 5 AND
            // (timestamp < ?)"; the parentheses keep an OR in the caller's clause from widening
            // past the id. The id is inlined, so whereArgs bind only the caller's placeholders.
            count = database.delete(table, "_id = " + segment
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
        }

        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String type = getType(uri);

        // Only the two collection URIs accept inserts; single-row and unmatched URIs throw.
        if (!isCollectionUri(type)) { throw new IllegalArgumentException("Unknown URL " + uri); }

        String[] requiredColumns = isEventType(type) ? EVENT_REQUIRED_COLUMNS : MUSIC_REQUIRED_COLUMNS;

        for (String column : requiredColumns) {
            if (!values.containsKey(column)) { throw new IllegalArgumentException("Missing column: " + column); }
        }

        // containsKey is true for a key stored with a null value, so ContentValues from
        // createContentValues(StatMusic) always pass, even when all three fields are null.
        if (isMusicType(type) && !requriedMusicColumns(values)) { throw new IllegalArgumentException(
                "Music stats require at least an artist, album, or genere"); }

        String table = isEventType(type) ? "stat_events" : "stat_music";

        // SQLiteDatabase.insert returns -1 on failure, so any positive row id counts as success.
        long rowId = database.insert(table, null, values);
        if (rowId > 0) {
            // Example: a new event at row 42 returns .../stats/events/42, while observers of the
            // collection URI passed in are the ones notified.
            Uri statUri = ContentUris.withAppendedId(isEventType(type) ? EVENTS_CONTENT_URI : MUSIC_CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            return statUri;
        }

        // Reached only when the insert produced no positive row id.
        throw new SQLException("Failed to insert row into " + uri);
    }

    private boolean requriedMusicColumns(ContentValues values) {
        // Only the presence of a key is checked, not its value.
        return values.containsKey("artist") || values.containsKey("album")
                || values.containsKey("genre");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String type = getType(uri);
        // Any type that is not an event type, null included, reads stat_music.
        String table = isEventType(type) ? "stat_events" : "stat_music";
        qb.setTables(table);

        if (!isCollectionUri(type)) {
            // SQLiteQueryBuilder ANDs this id condition with the caller's where clause when the
            // query runs.
            qb.appendWhere("_id = " + uri.getPathSegments().get(2));
        }

        String orderBy = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;

        if (projection == null) {
            // A caller-supplied projection is used as given, so cursors meant for the *FromCursor
            // helpers must include all their columns.
            projection = isEventType(type) ? EVENT_DEFAULT_PROJECTION : MUSIC_DEFAULT_PROJECTION;
        }

        Cursor c = qb.query(database, projection, where, whereArgs, null, null, orderBy);
        // Registers the cursor so notifyChange on this same URI from delete, insert or update
        // reaches its observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        String type = getType(uri);

        // Unlike insert, update does no required-column check, and an unmatched URI falls through
        // to stat_music here.
        String table = isEventType(type) ? "stat_events" : "stat_music";
        int count = 0;

        if (isCollectionUri(type)) {
            count = database.update(table, values, where, whereArgs);
        } else {
            String segment = uri.getPathSegments().get(2);
            // Same id-then-caller clause as delete: updating .../stats/events/3 with where "hour =
            // ?" runs "_id = 3 AND (hour = ?)".
            count = database.update(table, values, "_id = " + segment
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
        }

        // Sent whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * _id is included only when the event's id is zero or more, so a negative id lets SQLite
     * assign one on insert. The type is stored as its enum ordinal, so reordering StatEvent.Type
     * changes what stored rows decode to.
     */
    public static ContentValues createContentValues(StatEvent event) {
        ContentValues values = new ContentValues();

        if (event.getId() >= 0) {
            values.put("_id", event.getId());
        }

        values.put("timestamp", event.getTimestamp());
        values.put("type", event.getEventType().ordinal());
        values.put("month", event.getMonth());
        values.put("day", event.getDay());
        values.put("year", event.getYear());
        values.put("hour", event.getHour());
        values.put("minute", event.getMinute());

        return values;
    }

    /**
     * album, artist and genre are always put, possibly as null, which is what lets these values
     * meet insert's at-least-one music check; the type is stored as an ordinal as for events.
     */
    public static ContentValues createContentValues(StatMusic music) {
        ContentValues values = new ContentValues();

        if (music.getId() >= 0) {
            values.put("_id", music.getId());
        }

        values.put("timestamp", music.getTimestamp());
        values.put("type", music.getEventType().ordinal());
        values.put("album", music.getAlbum());
        values.put("artist", music.getArtist());
        values.put("genre", music.getGenre());

        return values;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row;
     * the stored type ordinal indexes StatEvent.Type.values(), and an ordinal outside that range
     * throws ArrayIndexOutOfBoundsException.
     */
    public static StatEvent statEventFromCursor(Cursor cursor) {

        // always from all fields
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));

        int month = cursor.getInt(cursor.getColumnIndex("month"));
        int day = cursor.getInt(cursor.getColumnIndex("day"));
        int year = cursor.getInt(cursor.getColumnIndex("year"));
        int hour = cursor.getInt(cursor.getColumnIndex("hour"));
        int minute = cursor.getInt(cursor.getColumnIndex("minute"));
        int eventTypeIndex = cursor.getInt(cursor.getColumnIndex("type"));

        StatEvent.Type eventType = StatEvent.Type.values()[eventTypeIndex];

        StatEvent statEvent = new StatEvent(id, timestamp, month, day, year, hour, minute, eventType);
        return statEvent;
    }

    /**
     * Music rows decode their type through StatEvent.Type, the same enum used for events, and pass
     * artist before album to the StatMusic constructor.
     */
    public static StatMusic statMusicFromCursor(Cursor cursor) {

        // always from all fields
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
        int eventTypeIndex = cursor.getInt(cursor.getColumnIndex("type"));

        StatEvent.Type eventType = StatEvent.Type.values()[eventTypeIndex];
        String album = cursor.getString(cursor.getColumnIndex("album"));
        String artist = cursor.getString(cursor.getColumnIndex("artist"));
        String genre = cursor.getString(cursor.getColumnIndex("genre"));

        StatMusic statMusic = new StatMusic(id, timestamp, eventType, artist, album, genre);
        return statMusic;
    }

}
