/*
 * Holds one music record with its event type and timestamp. Its fields are fixed at construction,
 * since the class has no setters.
 */
package com.tallazo.android.sleep.stats;

import java.util.Calendar;

/**
 * The music that played at bedtime (type Sleep) or wake-up (type Wake). The timestamp is in epoch
 * seconds; music not yet stored has the id -1.
 */
public class StatMusic {

    private long id = -1;
    private int timestamp;
    private StatEvent.Type eventType;
    private String artist;
    private String album;
    private String genre;

    public StatMusic(Calendar calendar, StatEvent.Type eventType, String artist, String album, String genre) {
        // Truncates milliseconds to whole seconds in the same way as StatEvent, so 2,999 ms
        // becomes 2 s.
        this(-1, (int) (calendar.getTimeInMillis() / 1000), eventType, artist, album, genre);
    }

    /**
     * Takes the stored id and timestamp as they are; artist, album and genre may each be null.
     */
    public StatMusic(long id, int timestamp, StatEvent.Type eventType, String artist, String album, String genre) {
        this.id = id;
        this.timestamp = timestamp;
        this.eventType = eventType;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
    }

    public long getId() {
        return id;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public StatEvent.Type getEventType() {
        return eventType;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }
}
