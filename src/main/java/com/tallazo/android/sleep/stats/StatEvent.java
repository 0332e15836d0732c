/*
 * Models one timed event as epoch seconds, plus the calendar fields split out when it is created.
 * The Calendar constructor fills both from the same Calendar, so they agree; the full constructor
 * takes them as already stored values. toBundle and getEventTypeFromOrdinal work as a pair: the
 * type travels as its ordinal and is turned back into a Type by that index.
 */
package com.tallazo.android.sleep.stats;

import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

/**
 * One sleep, wake or snooze event. The timestamp is in epoch seconds; month is zero-based, as in
 * Calendar. An event not yet stored has the id -1.
 */
public class StatEvent {

    public enum Type { Sleep, Wake, Snooze }

    private long id = -1;
    private int timestamp;
    private int month;
    private int day;
    private int year;
    private int hour;
    private int minute;
    private Type eventType;

    public StatEvent() { }

    public StatEvent(Calendar calendar, Type eventType) {
        // Milliseconds are divided by 1000 and truncated, so 1,500,999 ms gives 1500 s. The hour
        // is the 24-hour HOUR_OF_DAY in the calendar's own time zone.
        this(-1, (int) (calendar.getTimeInMillis() / 1000), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), eventType);
    }

    public StatEvent(long id, int timestamp, int month, int day, int year, int hour, int minute, Type eventType) {
        this.id = id;
        this.timestamp = timestamp;
        this.month = month;
        this.day = day;
        this.year = year;
        this.hour = hour;
        this.minute = minute;
        this.eventType = eventType;
    }

    public static Type getEventTypeFromOrdinal(int ordinal) {
        // Indexes by declaration order: Sleep 0, Wake 1, Snooze 2. Any other ordinal throws
        // ArrayIndexOutOfBoundsException, and reordering the enum changes what stored ordinals
        // mean.
        return Type.values()[ordinal];
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public Date getDate() {
        // The 1000L makes the multiplication a long one: 1,000,000,000 s times 1000 is 10^12,
        // which an int multiplication would overflow.
        return new Date(timestamp * 1000L);
    }

    public Type getEventType() {
        return eventType;
    }

    public void setEventType(Type eventType) {
        this.eventType = eventType;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getYear() {
        return year;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putLong("extra_stat_event_id", id);
        // eventType must be set before this call, because ordinal() is called on it.
        bundle.putInt("extra_stat_event_type", eventType.ordinal());
        bundle.putInt("extra_stat_event_hour", hour);
        bundle.putInt("extra_stat_event_minute", minute);
        bundle.putInt("extra_stat_event_day", day);
        bundle.putInt("extra_stat_event_year", year);
        bundle.putInt("extra_stat_event_month", month);

        return bundle;
    }

    @Override
    public String toString() {
        // For an event not yet stored, this gives, for example, "Sleep -1 " followed by the date.
        return eventType + " " + id + " " + getDate();
    }
}
