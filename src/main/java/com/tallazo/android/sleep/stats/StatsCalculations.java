/*
 * Turns stat events into summary figures for a chosen period: snooze totals and daily averages,
 * hours of sleep, average wake and bed times, and the most played artist or album. getTimeAgo maps
 * each period constant to a cutoff in epoch seconds, and that cutoff is passed to
 * StatProviderHelper queries. Hour figures first group the fetched events into SleepCycles with
 * getSleepCycles and use only cycles that have both a sleep and a wake. Time-of-day averages fold
 * every event onto a single day before averaging.
 */
package com.tallazo.android.sleep.stats;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tallazo.android.sleep.provider.StatsProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stat calculations over a given duration
 * 
 *
 */
public class StatsCalculations {
    
    /**
     * Each period constant is minus its length in seconds, so dividing one by DURATION_DAY gives
     * its day count; INFINITY is only a marker.
     */
    public static final int DURATION_INFINITY = -1;
    public static final int DURATION_DAY = -86400;
    public static final int DURATION_WEEK = -604800;
    public static final int DURATION_MONTH = -2592000;
    public static final int DURATION_YEAR = -31536000;
    
    /**
     * Returns the cutoff as epoch seconds. DAY means since local midnight today, not the last 24
     * hours; WEEK, MONTH and YEAR step the calendar back 7 days, one month or one year from now;
     * INFINITY gives 0, so every event passes; any other value gives now.
     */
    private static int getTimeAgo(int timeAgo){
        Calendar calendar = Calendar.getInstance();
        
        if(timeAgo == DURATION_DAY){
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }else if(timeAgo == DURATION_WEEK){
            calendar.add(Calendar.DAY_OF_YEAR, -7); // last 7 days
        }else if(timeAgo == DURATION_MONTH){
            calendar.add(Calendar.MONTH, -1); // last month
        }else if(timeAgo == DURATION_YEAR){
            calendar.add(Calendar.YEAR, -1); // last year
        }else if(timeAgo == DURATION_INFINITY){
            return 0;
        }
        
        // Milliseconds are not cleared for DAY, but dividing by 1000 drops them.
        return (int)(calendar.getTimeInMillis()/1000);
    }
    
    public static long getTotalSnoozes(Context context, int timeAgo){
        return StatProviderHelper.fetchCountOfTypeWithinTime(context, StatEvent.Type.Snooze, getTimeAgo(timeAgo));
    }
    
    public static double getAverageSnoozes(Context context, int timeAgo){
        long count = getTotalSnoozes(context, timeAgo);
        
        // Integer division happens before widening: DAY gives 1, WEEK 7, MONTH 30, YEAR 365, and
        // INFINITY 0, which is replaced below. For example, 14 snoozes in a WEEK average 2.0.
        double dateRange = timeAgo / DURATION_DAY;
        // Infinity has no length of its own: it spans the days from the first event to now, at
        // least one.
        if(timeAgo == DURATION_INFINITY){
            List<StatEvent> events = StatProviderHelper.fetchAllStatEvents(context);
            // Treats the first fetched event as the earliest; if it is 36 hours old, 129,600 s is
            // 1.5 days, rounded up to 2.
            long seconds = events.isEmpty() ? 0 : System.currentTimeMillis()/1000 - events.get(0).getTimestamp();
            dateRange = Math.max(1, Math.ceil(seconds/86400.0));
        }

        return count/dateRange;
    }
    
    /**
     * Sums hours over complete cycles; incomplete cycles report -1 and are skipped.
     */
    public static double getTotalHoursOfSleep(Context context, int timeAgo){
        List<StatEvent> events = StatProviderHelper.fetchAllEventsWithinTime(context, getTimeAgo(timeAgo));
        List<SleepCycle> cycles = getSleepCycles(events);
        
        double total = 0;
        for(SleepCycle cycle: cycles){
            double time = cycle.getTotalHoursOfSleep();
            if(time >= 0){
                total += time;
            }
        }
        
        if(total < 0){
            total = 0;
        }
        
        return total;
    }
    
    public static double getAverageHoursOfSleep(Context context, int timeAgo){
        List<StatEvent> events = StatProviderHelper.fetchAllEventsWithinTime(context, getTimeAgo(timeAgo));
        List<SleepCycle> cycles = getSleepCycles(events);
        
        double total = 0;
        // Only complete cycles count toward the average; with none it is 0.
        int count = 0;
        
        for(SleepCycle cycle: cycles){
            double time = cycle.getTotalHoursOfSleep();
            if(time >= 0){
              total += time;
              count++;
            }
        }
    
        // For example, cycles of 7 and 8 hours plus one without a wake give 15/2 = 7.5.
        return count == 0 ? 0 : total/count;
    }

    /**
     * Pairs events in list order, so the grouping follows the order in which the provider returned
     * them. Trace: Sleep, Snooze, Snooze, Wake, Snooze, Wake gives one cycle with a sleep, two
     * snoozes and a wake, then one with a snooze and a wake but no sleep. Events of other types
     * are ignored, and a null list gives an empty result.
     */
    public static List<SleepCycle> getSleepCycles(List<StatEvent> events){
        List<SleepCycle> cycles = new ArrayList<SleepCycle>();
        if(events == null){
            return cycles;
        }

        SleepCycle currentCycle = null;
        
        for(StatEvent event: events){
            if(event.getEventType() == StatEvent.Type.Sleep){
                //add sleep
                if(currentCycle == null){
                    // A sleep opens a cycle, or fills the missing sleep of a cycle opened by
                    // snoozes.
                    currentCycle = new SleepCycle();
                    currentCycle.setSleepEvent(event);
                }else{
                    if(currentCycle.getSleepEvent() == null){
                        currentCycle.setSleepEvent(event);
                    }else{
                        //create new, save existing
                        cycles.add(currentCycle);
                        //create new
                        
                        currentCycle = new SleepCycle();
                        // A second sleep before any wake closes the current cycle as sleep-only
                        // and opens a new one.
                        currentCycle.setSleepEvent(event);
                    }
                }
            }else if(event.getEventType() == StatEvent.Type.Wake){
                //add wake to previous sleep
                if(currentCycle == null || (currentCycle != null && currentCycle.getSleepEvent() == null && currentCycle.getSnoozeCount() == 0)){
                    // A wake with no open cycle becomes a wake-only cycle and is saved at once.
                    currentCycle = new SleepCycle();
                    currentCycle.setWakeEvent(event);
                    
                    //do not expect currentCycle to have any sleep or snooze event, so save currentCycle
                    cycles.add(currentCycle);
                    currentCycle = null;
                }else{
                    //merge event with cycle
                    if(currentCycle.getWakeEvent() == null){
                        // A wake closes the open cycle, so a cycle is saved as soon as it gets a
                        // wake.
                        currentCycle.setWakeEvent(event);
                        
                        cycles.add(currentCycle);
                        currentCycle = null;
                    }else{
                        //create new, save existing
                        cycles.add(currentCycle);
                        //create new
                        
                        currentCycle = new SleepCycle();
                        currentCycle.setWakeEvent(event);
                        
                        //save it immediately
                        cycles.add(currentCycle);
                        currentCycle = null;
                    }
                }
            }else if(event.getEventType() == StatEvent.Type.Snooze){
                if(currentCycle == null){
                    currentCycle = new SleepCycle();
                }

                // A snooze with no open cycle opens one that has no sleep.
                currentCycle.addSnooze(event);
            }
        }
        
        // A cycle still open at the end, such as a sleep not yet followed by a wake, is kept too.
        if(currentCycle != null){
            cycles.add(currentCycle);
        }
        
        return cycles;
    }
    
    /**
     * For DAY this is the latest wake event ever stored, with no cutoff; other periods average the
     * wake times since the cutoff. Returns null when there are no such events.
     */
    public static Date getAverageWakeupTime(Context context, int timeAgo){
        Date averageTime = null;

        if(timeAgo == DURATION_DAY){
            StatEvent lastWake = StatProviderHelper.fetchLatestStatEventByType(context, StatEvent.Type.Wake);
            if(lastWake != null){
                averageTime = lastWake.getDate();
            }
        }else{
            List<StatEvent> events = StatProviderHelper.fetchEventsByTypeWithinTime(context, StatEvent.Type.Wake, getTimeAgo(timeAgo));
            
            averageTime = getAverageTime(events);
        }
        
        return averageTime;
    }
    
    /**
     * Makes the same choice as getAverageWakeupTime, for sleep events.
     */
    public static Date getAverageBedtime(Context context, int timeAgo){
        Date averageTime = null;

        if(timeAgo == DURATION_DAY){
            StatEvent lastSleep = StatProviderHelper.fetchLatestStatEventByType(context, StatEvent.Type.Sleep);
            if(lastSleep != null){
                averageTime = lastSleep.getDate();
            }
        }else{
            List<StatEvent> events = StatProviderHelper.fetchEventsByTypeWithinTime(context, StatEvent.Type.Sleep, getTimeAgo(timeAgo));
            
            averageTime = getAverageTime(events);
        }
        
        return averageTime;
    }
    
    /**
     * Average the time of day of the given events, as a date on 1 January 1970
     * @param events
     * @return
     */
    private static Date getAverageTime(List<StatEvent> events){
        int numberOfDays = 0;
        long total = 0;

        if(events == null){
            return null;
        }

        numberOfDays = events.size();

        if(numberOfDays == 0){
            return null;
        }

        Calendar comparison = Calendar.getInstance();
        
        for(StatEvent event: events){
            //convert to timestamp
            comparison.setTime(event.getDate());
            //set date to 1970 so that it can be compared
            comparison.set(Calendar.YEAR, 1970);
            // Moving every event to 1 January 1970 in the local calendar keeps only its time of
            // day, so events from different days average by clock time: 22:00 and 23:00 give
            // 22:30.
            comparison.set(Calendar.DATE, 1);
            comparison.set(Calendar.MONTH, 0);

            total += comparison.getTimeInMillis()/1000;
        }
        
        // Integer division drops any fraction of a second before converting back to milliseconds.
        total = total/numberOfDays * 1000;
        
        return new Date(total);
    }
    
    public static String getTopArtistForType(Context context, StatEvent.Type type){
        String artist = "-";

        // Only the artist column is read; the count alias drives the sort order.
        String[] projection = {"count(1) as count", "max(timestamp) as timestamp", "artist"};
        String sortOrder = "count" + " DESC";
        // The unbalanced parentheses depend on the selection being wrapped in parentheses when the
        // WHERE clause is built, which lets GROUP BY be appended. Groups are ordered by their
        // count, so the most played artist comes first.
        String selection = "type = ?) GROUP BY (artist";
        String[] selectionArgs = {Integer.toString(type.ordinal())};
        // With no music rows of this type there is no first row, and the default "-" is kept.
        Cursor cursor = context.getContentResolver().query(StatsProvider.MUSIC_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        if(cursor != null){
            if(cursor.moveToFirst()){
                artist = cursor.getString(cursor.getColumnIndex("artist"));
            }
            
            cursor.close();
        }
        // A top group with no artist gives "-" too, so the stats row does not wait for it.
        if(TextUtils.isEmpty(artist)){
            artist = "-";
        }
        
        return artist;
    }
    
    public static String getTopAlbumForType(Context context, StatEvent.Type type){
        String album = "-";

        String[] projection = {"count(1) as count", "max(timestamp) as timestamp", "album"};
        String sortOrder = "count" + " DESC";
        // Uses the same grouping as getTopArtistForType, grouping by album instead.
        String selection = "type = ?) GROUP BY (album";
        String[] selectionArgs = {Integer.toString(type.ordinal())};
        Cursor cursor = context.getContentResolver().query(StatsProvider.MUSIC_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        if(cursor != null){
            if(cursor.moveToFirst()){
                album = cursor.getString(cursor.getColumnIndex("album"));
            }
            
            cursor.close();
        }
        // A top group with no album gives "-" too, so the stats row does not wait for it.
        if(TextUtils.isEmpty(album)){
            album = "-";
        }
        
        return album;
    }
}
