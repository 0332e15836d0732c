/*
 * Shows a non-cancelable list dialog of sleep sounds; tapping an entry plays that sound as a
 * looping preview and stores it on the given Alarm as its bedtime source. The OK button stops the
 * preview. play and stop share the player and playing fields: play always calls stop first, so a
 * new preview replaces the old one. The preview volume comes from the stored sleep volume, and
 * playback starts only if the music stream volume is not zero.
 */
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

public class SleepSoundDialog extends AlertDialog implements DialogInterface.OnClickListener {

	MediaPlayer player;
	Alarm _alarm;
	ArrayAdapter<String> adapter;
	Context _context;
	Preferences preferences;
	/**
	 * Stored sleep volume divided by 100, e.g. 75 becomes 0.75, the scale MediaPlayer.setVolume
	 * takes.
	 */
	float volume;
	boolean playing;

	public SleepSoundDialog(Context context, Alarm alarm) {
		super(context);

		// Not cancelable, so the dialog is left through the OK button, which also stops the
		// preview.
		setCancelable(false);

		ListView lv = new ListView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		lv.setLayoutParams(params);
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The white cache color hint matches the white row backgrounds set in the adapter's
		// getView.
		lv.setCacheColorHint(Color.WHITE);
		String[] sounds = context.getResources().getStringArray(
				R.array.alarm_edit_dialog_sleep_sounds);

		_context = context;
		_alarm = alarm;

		preferences = new Preferences(context);
		volume = ((float) preferences.getSleepVolume()) / 100;

		playing = false;

		setTitle(R.string.alarm_edit_dialog_sleep_tone_title);
		adapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_list_item_single_choice, sounds) {

			// Rows are forced to black text on white whatever the theme.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				TextView tv = (TextView) view.findViewById(android.R.id.text1);
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.WHITE);
				return view;
			}
		};
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes both the names array and the switch below, so the array
				// order must match cases 0 to 5; any other position falls back to the heavy rain
				// sound.
				String[] sounds = _context
						.getResources()
						.getStringArray(R.array.alarm_edit_dialog_sleep_sounds);
				AudioAlarmSource source = new AudioAlarmSource();
				source.setName(sounds[position]);

				// Raw resources are addressed by android.resource URIs built from the package name
				// and the resource id.
				List<Uri> streamUris = new ArrayList<Uri>(1);
				switch (position) {
				case 0:
					streamUris
							.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.sleepto_forest));
					break;
				case 1:
					streamUris
							.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.sleepto_heavyrain));
					break;
				case 2:
					streamUris
							.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.sleepto_ocean));
					break;
				case 3:
					streamUris
							.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.sleepto_tranquilpiano));
					break;
				case 4:
					streamUris
							.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.sleepto_windchimes));
					break;
				case 5:
					streamUris
							.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.old_phone));
					break;
				default:
					streamUris
							.add(Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.sleepto_heavyrain));
					break;
				}
				// The preview starts before the source is saved; each tap replaces the alarm's
				// bedtime source, so the last tapped entry is kept, set to repeat.
				play(streamUris.get(0));

				source.setContentUris(streamUris);
				source.setRepeats(true);
				_alarm.setBedtimeSource(source);

			}
		});

		setButton(context.getString(R.string.dialog_ok_button_title),
				new DialogInterface.OnClickListener() {
					// Stops and releases the preview player; the choice already stored on the
					// alarm stays.
					public void onClick(DialogInterface dialog, int which) {
						stop();
					}
				});

		setView(lv);
	}

	/**
	 * Empty, because the OK button uses its own listener.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	private void stop() {
		// Acts only when playing is true, so calling stop after a preview that never started does
		// nothing.
		if (playing) {
			playing = false;
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
		}
	}

	private void play(Uri alert) {
		stop();

		if (alert != null) {
			player = new MediaPlayer();
			// On a playback error the player is stopped and released and the field cleared;
			// returning true marks the error as handled.
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.stop();
					mp.release();
					player = null;
					return true;
				}
			});

			try {
				player.setDataSource(_context, alert);

				// Only play when the music stream is not muted
				int streamVolume = ((AudioManager) _context
						.getSystemService(Context.AUDIO_SERVICE))
						.getStreamVolume(AudioManager.STREAM_MUSIC);

				if (streamVolume != 0) {
					player.setVolume(volume, volume);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setLooping(true);
					// prepare() is synchronous, so the data source is ready before start() is
					// called.
					player.prepare();
					player.start();
					// Only a started preview is marked as playing, so stop() never stops a player
					// that was not prepared.
					playing = true;
				}
			} catch (Exception ex) {
				// Any failure while setting up or starting playback resets the player and logs;
				// playing stays false, so the sound is not marked as playing.
				player.reset();
				Log.e("SleepSoundDialog", "failed to load any sound");
			}
		}
	}

}
