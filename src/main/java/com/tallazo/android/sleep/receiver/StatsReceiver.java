/*
 * Turns stats broadcasts into rows stored through StatsProvider. Three event actions produce
 * StatEvent rows of type Sleep, Wake or Snooze; the music bedtime action, and every other
 * non-empty action, produce StatMusic rows built from album, artist and genre extras. Each row is
 * stamped with the time the broadcast arrived and inserted off the main thread by an AsyncTask.
 */
package com.tallazo.android.sleep.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tallazo.android.sleep.provider.StatsProvider;
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.stats.StatMusic;

import java.util.Calendar;

public class StatsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // init date to now
        Calendar now = Calendar.getInstance();
        // Captured once, so whichever branch runs records this same moment.
        now.setTimeInMillis(System.currentTimeMillis());

        // get action
        String action = intent.getAction();

        if (!TextUtils.isEmpty(action)) {

            ContentValues contentValues = null;
            Uri contentUri = null;

            if (action.equals("com.tallazo.android.sleep.stats.BEDTIME_ACTION")) {
                StatEvent statEvent = new StatEvent(now, StatEvent.Type.Sleep);
                contentValues = StatsProvider.createContentValues(statEvent);
                contentUri = StatsProvider.EVENTS_CONTENT_URI;
            }

            else if (action.equals("com.tallazo.android.sleep.stats.WAKEUP_ACTION")) {
                StatEvent statEvent = new StatEvent(now, StatEvent.Type.Wake);
                contentValues = StatsProvider.createContentValues(statEvent);
                contentUri = StatsProvider.EVENTS_CONTENT_URI;
            }

            else if (action.equals("com.tallazo.android.sleep.stats.SNOOZE_ACTION")) {
                StatEvent statEvent = new StatEvent(now, StatEvent.Type.Snooze);
                contentValues = StatsProvider.createContentValues(statEvent);
                contentUri = StatsProvider.EVENTS_CONTENT_URI;
            }

            else if (action.equals("com.tallazo.android.sleep.stats.music.BEDTIME_ACTION")) {
                String album = intent.getStringExtra("extra_stat_event_album");
                String artist = intent.getStringExtra("extra_stat_event_artist");
                String genre = intent.getStringExtra("extra_stat_event_genre");

                // Extras may be null; createContentValues still writes all three keys, so insert's
                // at-least-one music check passes.
                StatMusic statMusic = new StatMusic(now, StatEvent.Type.Sleep, artist, album, genre);
                contentValues = StatsProvider.createContentValues(statMusic);
                contentUri = StatsProvider.MUSIC_CONTENT_URI;
            }

            else {
                // Any action not matched above, including unrelated ones, ends up here and records
                // a music Wake row.
                String album = intent.getStringExtra("extra_stat_event_album");
                String artist = intent.getStringExtra("extra_stat_event_artist");
                String genre = intent.getStringExtra("extra_stat_event_genre");

                StatMusic statMusic = new StatMusic(now, StatEvent.Type.Wake, artist, album, genre);
                contentValues = StatsProvider.createContentValues(statMusic);
                contentUri = StatsProvider.MUSIC_CONTENT_URI;
            }

            // Final copies so the anonymous AsyncTask can capture the values chosen by the
            // branches.
            final Uri uri = contentUri;
            final ContentValues values = contentValues;

            // insert the event into the stats db
            AsyncTask<Void, Void, Void> insertTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs on the AsyncTask worker thread, so onReceive returns before the insert
                    // finishes; the returned row URI is discarded.
                    context.getContentResolver().insert(uri, values);
                    return null;
                }

            };

            // Started with no parameters; everything the task needs was captured above.
            insertTask.execute();
        }
    }

}
