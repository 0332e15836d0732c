/*
 * Static helpers that query or delete stat events through the stats content provider and turn each
 * row into a StatEvent with StatsProvider.statEventFromCursor. Filters compare the type column
 * with the enum ordinal and the timestamp column with a cutoff in seconds, both passed as string
 * selection arguments. Every method closes its cursor. List methods differ when the query gives no
 * cursor: the two fetches without a time filter return an empty list, and the time-filtered ones
 * return null.
 */
package com.tallazo.android.sleep.stats;

import android.content.Context;
import android.database.Cursor;

import com.tallazo.android.sleep.provider.StatsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for different stat provider query and deletions
 * 
 *
 */
public class StatProviderHelper {

    /**
     * A null selection removes every row from both the events and the music tables.
     */
    public static void deleteAllStatEvents(Context context){
        //delete universe of events
        context.getContentResolver().delete(StatsProvider.EVENTS_CONTENT_URI, null, null);
        context.getContentResolver().delete(StatsProvider.MUSIC_CONTENT_URI, null, null);
    }
    
    public static List<StatEvent> fetchAllStatEvents(Context context){
        List<StatEvent> events = null;
        
        Cursor cursor = context.getContentResolver().query(StatsProvider.EVENTS_CONTENT_URI, null, null, null, null);
        
        // Sizes the list to the row count, 0 when the query returned no cursor, so the result is
        // an empty list rather than null.
        int count = cursor != null ? cursor.getCount() : 0;
        events = new ArrayList<StatEvent>(count);
        
        if(cursor != null){
            if(cursor.moveToFirst()){
                // A do/while after moveToFirst reads each row once and skips the loop for an empty
                // cursor.
                do{
                    StatEvent event = StatsProvider.statEventFromCursor(cursor);
                    events.add(event);
                }while(cursor.moveToNext());
            }
            
            cursor.close();
        }
        
        return events;
    }
    
    public static List<StatEvent> fetchAllStatEventsByType(Context context, StatEvent.Type type){
        List<StatEvent> events = null;
        
        // Types are stored as ordinals, so reordering the StatEvent.Type constants changes which
        // rows match.
        Cursor cursor = context.getContentResolver().query(StatsProvider.EVENTS_CONTENT_URI, null, "type = ?", new String[]{Integer.toString(type.ordinal())}, null);
        
        int count = cursor != null ? cursor.getCount() : 0;
        events = new ArrayList<StatEvent>(count);
        
        if(cursor != null){
            if(cursor.moveToFirst()){
                do{
                    StatEvent event = StatsProvider.statEventFromCursor(cursor);
                    events.add(event);
                }while(cursor.moveToNext());
            }
            
            cursor.close();
        }
        
        return events;
    }
    
    /**
     * Matches by _id; returns null when no row matches or the query gives no cursor.
     */
    public static StatEvent fetchStatEvent(Context context, long eventId){
        StatEvent event = null;
        
        Cursor cursor = context.getContentResolver().query(StatsProvider.EVENTS_CONTENT_URI, null, "_id = ?", new String[]{Long.toString(eventId)}, null);
        
        if(cursor != null){
            if(cursor.moveToFirst()){
                event = StatsProvider.statEventFromCursor(cursor);
            }
            
            cursor.close();
        }
        
        return event;
    }
    
    /**
     * Fetch the most recent event of the given type
     * @param context
     * @param type
     * @return
     */
    public static StatEvent fetchLatestStatEventByType(Context context, StatEvent.Type type) {
        StatEvent event = null;
        
        // LIMIT 1 rides on the sort-order argument, which relies on the provider placing that
        // string right after ORDER BY; only the newest matching row is read.
        Cursor cursor = context.getContentResolver().query(StatsProvider.EVENTS_CONTENT_URI, null, 
                "type = ?", 
                new String[]{Integer.toString(type.ordinal())}, 
                "timestamp DESC LIMIT 1");
        
        if(cursor != null){
            if(cursor.moveToFirst()){
                event = StatsProvider.statEventFromCursor(cursor);
            }
            
            cursor.close();
        }
        
        return event;
    }

    /**
     * Fetch all stats greater or equal to the time in seconds
     * @param context
     * @param time
     * @return
     */
    public static List<StatEvent> fetchAllEventsWithinTime(Context context, int time) {
        // Stays null, not empty, when the query returns no cursor.
        List<StatEvent> events = null;
        
        // The cutoff is inclusive, so an event stamped exactly at it is returned. No sort order is
        // given, so rows come in the provider's default order.
        Cursor cursor = context.getContentResolver().query(StatsProvider.EVENTS_CONTENT_URI, null, "timestamp >= ?", new String[]{Integer.toString(time)}, null);
        
        if(cursor != null){
            int count = cursor.getCount();
            events = new ArrayList<StatEvent>(count);
            
            if(cursor.moveToFirst()){
                do{
                    StatEvent event = StatsProvider.statEventFromCursor(cursor);
                    events.add(event);
                }while(cursor.moveToNext());
            }
            
            cursor.close();
        }
        
        return events;
    }

    public static long fetchCountOfTypeWithinTime(Context context, StatEvent.Type type, int time) {
        long count = 0;
        
        // The COUNT(1) projection, aliased as count, yields a single row; the result is 0 when
        // there is no cursor or no row.
        Cursor cursor = context.getContentResolver().query(StatsProvider.EVENTS_CONTENT_URI, new String[]{"COUNT(1) as count"}, 
                "type = ? AND timestamp >= ?", new String[]{Integer.toString(type.ordinal()), Integer.toString(time)}, null);
        
        if(cursor != null){
            if(cursor.moveToFirst()){
                count = cursor.getLong(cursor.getColumnIndex("count"));
            }
            
            cursor.close();
        }
        
        return count;
    }
    
    /**
     * The same counting query with no selection, so it counts every event of every type.
     */
    public static long fetchCountOfAllStats(Context context) {
        long count = 0;
        
        Cursor cursor = context.getContentResolver().query(StatsProvider.EVENTS_CONTENT_URI, new String[]{"COUNT(1) as count"}, 
                null, null, null);
        
        if(cursor != null){
            if(cursor.moveToFirst()){
                count = cursor.getLong(cursor.getColumnIndex("count"));
            }
            
            cursor.close();
        }
        
        return count;
    }
    
    /**
     * Combines the type and cutoff filters of the methods above; null when there is no cursor.
     */
    public static List<StatEvent> fetchEventsByTypeWithinTime(Context context, StatEvent.Type type, int time) {
        List<StatEvent> events = null;
        
        Cursor cursor = context.getContentResolver().query(StatsProvider.EVENTS_CONTENT_URI, null, 
                "type = ? AND timestamp >= ?", new String[]{Integer.toString(type.ordinal()), Integer.toString(time)}, null);
        
        if(cursor != null){
            int count = cursor.getCount();
            events = new ArrayList<StatEvent>(count);
            if(cursor.moveToFirst()){
                do{
                    StatEvent event = StatsProvider.statEventFromCursor(cursor);
                    events.add(event);
                }while(cursor.moveToNext());
            }
            
            cursor.close();
        }
        
        return events;
    }
}
