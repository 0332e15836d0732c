/*
 * Holds one night's sleep event, wake event and snoozes, and derives its length, table row count
 * and a date label from them. Either event may be missing, and each method has its own result for
 * that case.
 */
package com.tallazo.android.sleep.stats;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * SleepCycle groups all of the data as relates to a single 'night' (from sleep to wake)
 *
 */
public class SleepCycle {

    private StatEvent wakeEvent;
    private StatEvent sleepEvent;
    
    /**
     * Snoozes in the order they were added; getLastSnooze takes the final one.
     */
    private List<StatEvent> snoozes = new ArrayList<StatEvent>();

    public StatEvent getWakeEvent() {
        return wakeEvent;
    }
    
    public void setWakeEvent(StatEvent wakeEvent) {
        this.wakeEvent = wakeEvent;
    }
    public StatEvent getSleepEvent() {
        return sleepEvent;
    }
    public void setSleepEvent(StatEvent sleepEvent) {
        this.sleepEvent = sleepEvent;
    }
    
    /**
     * Difference of the two timestamps in their own unit, or 0 when either event is missing.
     */
    public int getDuration(){
        if(wakeEvent == null || sleepEvent == null){
            return 0;
        }
        
        return wakeEvent.getTimestamp() - sleepEvent.getTimestamp();
    }

    public List<StatEvent> getSnoozes() {
        return snoozes;
    }

    public void setSnoozes(List<StatEvent> snoozes) {
        this.snoozes = snoozes;
    }
    
    public void addSnooze(StatEvent snooze){
        snoozes.add(snooze);
    }
    
    /**
     * Null when the list is null or empty.
     */
    public StatEvent getLastSnooze(){
        return (snoozes == null || snoozes.size() == 0) ? null : snoozes.get(snoozes.size() - 1);
    }
    
    public int getSnoozeCount(){
        return snoozes == null ? 0 : snoozes.size();
    }
    
    /**
     * Total rows is snoozes + wake + sleep
     * @return
     */
    public int getRowCount(){
        // Counts both the sleep and the wake row even when one of those events is missing.
        return getSnoozeCount() + 2;
    }
    
    /**
     * Timestamps are in seconds, as the callers' cutoffs are: 28,800 s is 480 min, so 8.0 hours.
     * Returns -1 when the cycle is incomplete, which callers skip.
     */
    public double getTotalHoursOfSleep(){
        if(sleepEvent == null || wakeEvent == null){
            return -1;
        }
        
        int seconds = wakeEvent.getTimestamp() - sleepEvent.getTimestamp();
        double minutes = seconds/60.0;
        return minutes/60.0;
    }
    
    /**
     * Labels the cycle from whichever events exist: with neither sleep nor wake it uses the last
     * snooze's date, and with one of them it uses that event's date.
     */
    public String getDateHeader(DateFormat format){
        String text = "";
        if(sleepEvent == null && wakeEvent == null){
            StatEvent event = getLastSnooze();
            text = format.format(event.getDate());
        }
        else if(sleepEvent == null && wakeEvent != null){
            text = format.format(wakeEvent.getDate());
        }
        else if(wakeEvent == null && sleepEvent != null){
            text = format.format(sleepEvent.getDate());
        }
        else if(sleepEvent != null && wakeEvent != null){
            // Only month and day of month are compared. Sleep on the 3rd and wake on the 4th of
            // the same month give the formatted sleep date, " - " and 4; a different month gives
            // both formatted dates.
            boolean monthDiff = sleepEvent.getMonth() != wakeEvent.getMonth();
            boolean dayDiff = sleepEvent.getDay() != wakeEvent.getDay();
            
            if(monthDiff){
                text = format.format(sleepEvent.getDate()) + " - " + format.format(wakeEvent.getDate());
            }else if(dayDiff){
                text = format.format(sleepEvent.getDate()) + " - " + wakeEvent.getDay();
            }else{
                text = format.format(sleepEvent.getDate());
            }
        }
        
        return text;
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("  Sleep: ");
        
        if(sleepEvent != null){
            builder.append(sleepEvent.toString());
        }else{
            builder.append("[none]");
        }
        
        builder.append("Wake: ");
        
        if(wakeEvent != null){
            builder.append(wakeEvent.toString());
        }else{
            builder.append("[none]");
        }

        builder.append("  Snoozes: ");
        builder.append(getSnoozeCount());
        
        return builder.toString();
    }
}
