package com.tallazo.android.sleep.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.model.AudioAlarmSource;
import com.tallazo.android.sleep.utilility.Log;
import com.tallazo.android.sleep.utilility.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A tone picker that cannot be cancelled. Each tap writes the chosen tone into the given alarm and
 * plays a preview on the alarm stream. The OK button is the only way out, and it stops the
 * preview.
 */
public class AlarmSoundDialog extends AlertDialog implements DialogInterface.OnClickListener {
    // the alarm to be modified
    private Alarm _alarm;

    // we keep a reference to the context because we will need it later
    private Context _context;

    // our sound menu adapter
    private ArrayAdapter<String> adapter;

    private MediaPlayer player;
    private boolean playing;
    // save the volume we should play this as
    private float volume;

    private Preferences preferences;

    public AlarmSoundDialog(Context context, Alarm alarm) {
        super(context);

        // Back and outside taps cannot dismiss the dialog, so the OK handler always runs and
        // releases the preview player.
        setCancelable(false);

        ListView lv = new ListView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        lv.setLayoutParams(params);
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Matches the white row background set in getView, so scrolling does not flash a different
        // color behind the rows.
        lv.setCacheColorHint(Color.WHITE);

        String[] alarm_sounds = context.getResources().getStringArray(R.array.alarm_edit_dialog_alarm_tones);

        _context = context;
        _alarm = alarm;

        preferences = new Preferences(context);

        // Wake volume is stored as 0 to 100, and MediaPlayer takes 0.0 to 1.0, so a stored 70
        // plays at 0.7.
        volume = preferences.getWakeVolume() / 100f;

        playing = false;

        setTitle(R.string.alarm_edit_dialog_alarm_tone_title);

        adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_list_item_single_choice, alarm_sounds) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view.findViewById(android.R.id.text1);

                // Rows are forced to black on white whatever the theme, which keeps them in step
                // with the cache color hint.
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.WHITE);

                return view;
            }
        };

        lv.setAdapter(adapter);

        // attach a click listener
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // in order to dynamically set the alarm tones in a single
                // string array we run into the significant problem of
                // determining the resource id just by the position of the
                // string in the array. thankfully this can be alleviated at
                // the cost of hard-coding more information. other things that
                //  can be done to fix this include creating an ArrayList of
                // Objects that contain both the String and the resource.
                // this seems like too much work.

                String[] alarm_sounds = _context.getResources().getStringArray(R.array.alarm_edit_dialog_alarm_tones);

                // Each tap builds a new source and replaces the alarm's wakeup source at once, so
                // the last row tapped wins even before OK.
                AudioAlarmSource audioAlarmSource = new AudioAlarmSource();
                audioAlarmSource.setName(alarm_sounds[position]);

                // only a single uri is used per tone
                List<Uri> uris = new ArrayList<Uri>(1);

                // Row position maps to a fixed resource URI. This switch must follow the order of
                // the alarm_edit_dialog_alarm_tones array, and every row past index 5 shares the
                // default URI.
                switch (position) {
                    case 0:
                        uris.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.bells));
                        break;
                    case 1:
                        uris.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.buzzer));
                        break;
                    case 2:
                        uris.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.disco));
                        break;
                    case 3:
                        uris.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.fire_alarm));
                        break;
                    case 4:
                        uris.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.groove));
                        break;
                    case 5:
                        uris.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.old_phone));
                        break;
                    default:
                        uris.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.xylophone));
                        break;
                }

                // Preview starts before the source is attached; play first stops any earlier
                // preview.
                play(uris.get(0));

                audioAlarmSource.setContentUris(uris);
                // Stored as repeating, the same as the looping preview.
                audioAlarmSource.setRepeats(true);

                _alarm.setWakeupSource(audioAlarmSource);
            }
        });

        // add a click listener to the button
        setButton(context.getString(R.string.dialog_ok_button_title), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this button ends the dialog, so this is where the preview player is
                // released.
                stop();
            }
        });

        // NOT the resource id
        setView(lv);
    }

    /**
     * Required by the interface. No button is registered with this listener, so it stays empty.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    // we will need our own function for this because MediaPlayer does
    // does not clearly delineate it's states.
    private void stop() {
        // Only a player this class marked as playing is stopped and released. The field is nulled
        // so a second stop does nothing.
        if (playing) {
            playing = false;

            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        }
    }

    // even the fact that play encapsulates the resource to some extent does
    // not really let us off the hook here
    private void play(Uri uri) {
        // Releases any earlier preview so only one player exists at a time.
        stop();

        if (uri != null) {
            player = new MediaPlayer();

            // if there is an error with the media player for any reason
            // just stop it in the first place
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // On a playback error the player is released and dropped, so a later stop finds it
                // null and skips it.
                @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.stop();
                    mp.release();
                    player = null;

                    return true;
                }
            });

            try {
                player.setDataSource(_context, uri);

                AudioManager manager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);

                // When the alarm stream volume is zero the tone is never prepared or started, so a
                // silent alarm stream gives no preview.
                if (manager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                    player.setVolume(volume, volume);
                    // The stream type has to be set before prepare for MediaPlayer to use it.
                    player.setAudioStreamType(AudioManager.STREAM_ALARM);
                    player.setLooping(true);
                    // Synchronous prepare blocks until the local resource is ready, so start can
                    // follow directly.
                    player.prepare();
                    player.start();
                    // Only a started preview is marked as running, so the next stop or play
                    // releases it; an unprepared player is never started or stopped.
                    playing = true;
                }
            } catch (Exception e) {
                // if there is an error loading the sound just reset the player
                player.reset();

                Log.e("AlarmSoundDialog", "failed to load any sound");
            }
        }
    }
}
