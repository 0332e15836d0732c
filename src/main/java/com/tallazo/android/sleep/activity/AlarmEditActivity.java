/*
 * Edits one Alarm object in place. onCreate takes that object from saved state, from the stored
 * row named by the intent, or from the defaults, and gives the same instance to the list adapter.
 * Row taps open dialogs, or other activities for reminders and music, and each writes straight
 * into the alarm. A dialog's dismiss listener, onActivityResult or the context menu then calls
 * refresh() so the list redraws from the alarm. finish() hands the alarm to a background write
 * followed by scheduling, while the delete menu cancels and removes it and makes finish() skip the
 * save.
 */
package com.tallazo.android.sleep.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.model.AudioAlarmSource;
import com.tallazo.android.sleep.model.NoneAlarmSource;
import com.tallazo.android.sleep.model.Reminder;
import com.tallazo.android.sleep.provider.AlarmProvider;
import com.tallazo.android.sleep.widget.AlarmEditListViewAdapter;
import com.tallazo.android.sleep.widget.AlarmSoundDialog;
import com.tallazo.android.sleep.widget.SleepSoundDialog;
import com.tallazo.android.sleep.widget.wrapper.TableRowWrapper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Adds or edits one alarm. Every dialog writes straight into the alarm shown by the list; leaving
 * the screen saves it through AlarmProvider and schedules it, unless it was deleted.
 */
public class AlarmEditActivity extends BaseActivity
	implements AdapterView.OnItemClickListener,
	AlarmEditListViewAdapter.AlarmEditListViewCheckboxOnCheckedChangeListener {

	/**
	 * Ids for showDialog. onCreateDialog builds each dialog from the alarm as it is at that
	 * moment, and the dismiss listener removes it so a stale one is never shown again.
	 */
	private static final int DIALOG_TYPE = 11;
	private static final int DIALOG_NAME = 12;
	private static final int DIALOG_TIME = 13;
	private static final int DIALOG_REPEAT = 14;
	private static final int DIALOG_REPEAT_DAYS = 15;
	private static final int DIALOG_SNOOZE = 16;
	private static final int DIALOG_SLEEP_TO = 17;
	private static final int DIALOG_SLEEP_SOUND = 18;
	private static final int DIALOG_SLEEP_TIMER = 19;
	private static final int DIALOG_WAKE_TO = 20;
	private static final int DIALOG_WAKE_SOUND = 21;

	/**
	 * Request codes for startActivityForResult, matched only in onActivityResult; they are a
	 * separate set from the dialog ids, so equal numbers do not clash.
	 */
	private static final int REQUEST_BEDTIME_REMINDER = 10;
	private static final int REQUEST_WAKEUP_REMINDER = 11;
	private static final int REQUEST_BEDTIME_MUSIC = 12;
	private static final int REQUEST_WAKEUP_MUSIC = 13;

	/**
	 * Items of alarm_edit_dialog_repeat_choices, in order. CUSTOM opens the day picker.
	 */
	private static final int REPEAT_EVERYDAY = 0;
	private static final int REPEAT_WEEKDAYS = 1;
	private static final int REPEAT_WEEKENDS = 2;
	private static final int REPEAT_NEVER = 3;
	private static final int REPEAT_CUSTOM = 4;

	/**
	 * Items of alarm_edit_dialog_sleep_to_sources and alarm_edit_dialog_wake_to_sources, in order.
	 */
	private static final int SLEEP_TO_NONE = 0;
	private static final int SLEEP_TO_SOUNDS = 1;
	private static final int SLEEP_TO_MUSIC = 2;
	private static final int WAKE_TO_TONES = 0;
	private static final int WAKE_TO_MUSIC = 1;

	/**
	 * The adapter holds this same object, so it is changed in place and never replaced.
	 */
	private Alarm alarm;
	private AlarmEditListViewAdapter alarmEditListViewAdapter;
	private ListView alarmEditListView;

	/**
	 * Set by the delete menu item, so that finish() closes without saving.
	 */
	private boolean deleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be in place before BaseActivity.onCreate, which looks up the title and
		// button bar in it.
		setContentView(R.layout.alarm_edit);
		super.onCreate(savedInstanceState); // Must go after setContentView

		Intent intent = getIntent();
		// Saved state is checked first, so a recreated screen keeps its unsaved edits instead of
		// reloading the stored row.
		if (savedInstanceState != null) {
			// The alarm as edited so far, which may not be saved yet.
			alarm = Alarm.fromBundle(savedInstanceState.getBundle(Alarm.KEY_ALARM));
		} else if (intent.hasExtra(Alarm.EXTRA_ALARM_ID)) {
			// -1 is only a fallback, as hasExtra was checked just above.
			long alarmId = intent.getLongExtra(Alarm.EXTRA_ALARM_ID, -1L);
			// The default projection is needed: alarmFromCursor reads the joined reminder bodies.
			Cursor cursor = getContentResolver().query(AlarmProvider.getContentUri(alarmId),
					AlarmProvider.DEFAULT_PROJECTION, null, null, null);
			alarm = AlarmProvider.singleAlarmFromCursor(cursor);
			// query may return null, so the cursor is closed only when there is one.
			if (cursor != null) {
				cursor.close();
			}
		}
		// A new alarm, or one deleted since the list showed it, starts from the defaults.
		if (alarm == null) {
			alarm = new Alarm();
		}

		// An id above 0 means a stored row; saveAlarm uses the same test (id <= 0 is new).
		setBarTitle(alarm.getAlarmId() > 0 ? R.string.alarm_edit_bar_title : R.string.alarm_new_bar_title);

		alarmEditListView = (ListView) findViewById(R.id.alarm_edit_list_view);
		// The adapter reads this alarm each time it draws, so calling refresh() after a change is
		// enough to show it.
		alarmEditListViewAdapter = new AlarmEditListViewAdapter(this, alarm);
		alarmEditListViewAdapter.setOnCheckedChangeListener(this);
		alarmEditListView.setAdapter(alarmEditListViewAdapter);
		alarmEditListView.setOnItemClickListener(this);
		// A long press on a row goes to onCreateContextMenu, which offers a menu only on a set
		// reminder.
		registerForContextMenu(alarmEditListView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole alarm, edits included, goes into the bundle that onCreate reads back before
		// anything else.
		outState.putBundle(Alarm.KEY_ALARM, alarm.toBundle());
	}

	/**
	 * Leaving the screen, by Back or otherwise, saves the alarm. A second finish() while the
	 * first is under way does not save again.
	 */
	@Override
	public void finish() {
		if (!deleted && !isFinishing()) {
			saveAlarm();
		}
		super.finish();
	}

	private void refresh() {
		// Rows are rebuilt from the alarm's current fields, since the adapter holds the same
		// object that the dialogs change.
		alarmEditListViewAdapter.notifyDataSetChanged();
	}

	// Row taps

	@Override
	public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
		// Headers, and the repeat row of a nap, are disabled in the adapter and never get here.
		switch (alarmEditListViewAdapter.getRealPosition(position)) {
		// The case numbers are the adapter's row numbers after getRealPosition. 13 and 14 are also
		// tested in the context menu methods, so a change of row order must be made in the adapter
		// and in both places here. Rows not listed do nothing.
		case 1:
			showDialog(DIALOG_TYPE);
			break;
		case 2:
			showDialog(DIALOG_NAME);
			break;
		case 4:
			showDialog(DIALOG_TIME);
			break;
		case 5:
			showDialog(DIALOG_REPEAT);
			break;
		case 6:
			showDialog(DIALOG_SNOOZE);
			break;
		case 7:
			// Toggling the row's checkbox goes through onCheckedChanged below.
			((TableRowWrapper) row.getTag()).getCheckbox().toggle();
			break;
		case 9:
			showDialog(DIALOG_SLEEP_TO);
			break;
		case 10:
			showDialog(DIALOG_SLEEP_TIMER);
			break;
		case 11:
			showDialog(DIALOG_WAKE_TO);
			break;
		case 13:
			// No mode extra: RemindersActivity opens as a picker and returns the chosen reminder.
			startActivityForResult(new Intent(this, RemindersActivity.class), REQUEST_BEDTIME_REMINDER);
			break;
		case 14:
			// Same picker as row 13; only the request code tells onActivityResult which reminder
			// to set.
			startActivityForResult(new Intent(this, RemindersActivity.class), REQUEST_WAKEUP_REMINDER);
			break;
		}
	}

	@Override
	public void onCheckedChanged(String tag, boolean isChecked) {
		// Only the vibrate checkbox is handled; any other tag is ignored.
		if (AlarmEditListViewAdapter.CHECKBOX_VIBRATE.equals(tag)) {
			// The checkbox already shows the new state, so the list is not rebuilt here.
			alarm.setVibrate(isChecked);
		}
	}

	// Dialogs

	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog dialog = null;

		if (id == DIALOG_TYPE) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alarm_edit_dialog_type_title);
			// The choices are in Alarm.AlarmType order.
			builder.setSingleChoiceItems(R.array.alarm_edit_dialog_type_choices, alarm.getAlarmType().ordinal(),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alarm.setAlarmType(Alarm.AlarmType.values()[which]);
					// A nap does not repeat; its repeat row is disabled.
					if (alarm.getAlarmType() == Alarm.AlarmType.Nap) {
						alarm.setRepeatOptions(EnumSet.copyOf(Alarm.RepeatNever));
					}
					// A tap both picks and closes, with no OK button, and the dismiss listener
					// then redraws the list.
					dialog.dismiss();
				}
			});
			dialog = builder.create();

		} else if (id == DIALOG_NAME) {

			dialog = createEditTextDialog(id, R.string.alarm_edit_dialog_name_title, alarm.getName(), false);

		} else if (id == DIALOG_TIME) {

			if (alarm.getAlarmType() == Alarm.AlarmType.Nap) {
				// A nap's minute field is its length in minutes, picked here as hours and minutes.
				dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Example: a 90-minute nap opens the picker at 1:30, and picking 2:15
						// stores 135; the hour field is left alone.
						alarm.setMinute(hourOfDay * 60 + minute);
					}
				}, alarm.getMinute() / 60, alarm.getMinute() % 60, true);
				dialog.setTitle(R.string.alarm_edit_label_nap_time);
			} else {
				// A normal alarm follows the phone's 12/24-hour setting, while the nap picker
				// above is always 24-hour so its hour can run up to 23.
				dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						alarm.setHour(hourOfDay);
						alarm.setMinute(minute);
					}
				}, alarm.getHour(), alarm.getMinute(), android.text.format.DateFormat.is24HourFormat(this));
			}

		} else if (id == DIALOG_REPEAT) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alarm_edit_dialog_repeat_title);
			// getRepeatChoice preselects the item whose days match the alarm's.
			builder.setSingleChoiceItems(R.array.alarm_edit_dialog_repeat_choices, getRepeatChoice(),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Copies: the Alarm.Repeat* sets are shared, changeable statics.
					if (which == REPEAT_EVERYDAY) {
						alarm.setRepeatOptions(EnumSet.copyOf(Alarm.RepeatEveryday));
					} else if (which == REPEAT_WEEKDAYS) {
						alarm.setRepeatOptions(EnumSet.copyOf(Alarm.RepeatOnWeekdays));
					} else if (which == REPEAT_WEEKENDS) {
						alarm.setRepeatOptions(EnumSet.copyOf(Alarm.RepeatOnWeekends));
					} else if (which == REPEAT_NEVER) {
						alarm.setRepeatOptions(EnumSet.copyOf(Alarm.RepeatNever));
					}
					// Dismiss runs first, so this dialog is removed and the list refreshed before
					// the day picker opens; for CUSTOM the days stay as they were until that
					// picker's OK.
					dialog.dismiss();
					if (which == REPEAT_CUSTOM) {
						showDialog(DIALOG_REPEAT_DAYS);
					}
				}
			});
			dialog = builder.create();

		} else if (id == DIALOG_REPEAT_DAYS) {

			// The day choices are Sunday first, in Alarm.RepeatOptions order.
			final Alarm.RepeatOptions[] days = Alarm.RepeatOptions.values();
			// A working copy: ticks change only this array until OK builds a fresh set from it, so
			// Cancel leaves the alarm untouched. It is indexed by ordinal, so the day array must
			// match the enum order.
			final boolean[] checkedDays = new boolean[days.length];
			for (Alarm.RepeatOptions day : alarm.getRepeatOptions()) {
				checkedDays[day.ordinal()] = true;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alarm_edit_dialog_repeat_days_title);
			builder.setMultiChoiceItems(R.array.alarm_edit_dialog_repeat_day_choices, checkedDays,
					new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					checkedDays[which] = isChecked;
				}
			});
			builder.setPositiveButton(R.string.dialog_positive_button_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Example: ticks on two days give a set of just those two, and no ticks give
					// an empty set, which getRepeatChoice shows as never.
					EnumSet<Alarm.RepeatOptions> repeatOptions = EnumSet.noneOf(Alarm.RepeatOptions.class);
					for (int day = 0; day < days.length; day++) {
						if (checkedDays[day]) {
							repeatOptions.add(days[day]);
						}
					}
					alarm.setRepeatOptions(repeatOptions);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.dialog_negative_button_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// cancel also fires the dismiss listener, so the dialog is removed and rebuilt
					// from the alarm next time.
					dialog.cancel();
				}
			});
			dialog = builder.create();

		} else if (id == DIALOG_SNOOZE) {

			// The current number is shown as text, and parseMinutes turns the typed text back into
			// minutes on OK.
			dialog = createEditTextDialog(id, R.string.alarm_edit_dialog_snooze_title,
					Integer.toString(alarm.getSnoozeMinutes()), true);

		} else if (id == DIALOG_SLEEP_TIMER) {

			// 0 minutes turns the sleep timer off.
			dialog = createEditTextDialog(id, R.string.alarm_edit_dialog_sleep_timer_title,
					Integer.toString(alarm.getSleepTimerDuration()), true);

		} else if (id == DIALOG_SLEEP_TO) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alarm_edit_dialog_sleep_to_title);
			builder.setItems(R.array.alarm_edit_dialog_sleep_to_sources, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// setItems has no selection: a tap picks a source and closes the list. None
					// takes effect at once, and the other two hand over to a further dialog or
					// activity that sets the source.
					if (which == SLEEP_TO_NONE) {
						alarm.setBedtimeSource(new NoneAlarmSource());
					} else if (which == SLEEP_TO_SOUNDS) {
						showDialog(DIALOG_SLEEP_SOUND);
					} else if (which == SLEEP_TO_MUSIC) {
						// The chosen track arrives in onActivityResult under
						// REQUEST_BEDTIME_MUSIC.
						pickMusic(REQUEST_BEDTIME_MUSIC, R.string.alarm_edit_bedtime_music_chooser_title);
					}
				}
			});
			dialog = builder.create();

		} else if (id == DIALOG_SLEEP_SOUND) {

			// Sets the alarm's bedtime source on each tap; its OK button stops the preview.
			dialog = new SleepSoundDialog(this, alarm);

		} else if (id == DIALOG_WAKE_TO) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alarm_edit_dialog_wake_to_title);
			builder.setItems(R.array.alarm_edit_dialog_wake_to_sources, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == WAKE_TO_TONES) {
						// Waking has no "none" choice: tones open AlarmSoundDialog, and music goes
						// through the picker under REQUEST_WAKEUP_MUSIC.
						showDialog(DIALOG_WAKE_SOUND);
					} else if (which == WAKE_TO_MUSIC) {
						pickMusic(REQUEST_WAKEUP_MUSIC, R.string.alarm_edit_wakeup_music_chooser_title);
					}
				}
			});
			dialog = builder.create();

		} else if (id == DIALOG_WAKE_SOUND) {

			// Sets the alarm's wakeup source on each tap; its OK button stops the preview.
			dialog = new AlarmSoundDialog(this, alarm);

		} else {
			// Ids this activity does not know go to the base class, which may return null; the
			// null check below allows for that.
			dialog = super.onCreateDialog(id);
		}

		if (dialog != null) {
			// However a dialog closes, the list shows the alarm as it now is, and the dialog is
			// built afresh from the alarm next time.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					removeDialog(id);
					refresh();
				}
			});
		}

		return dialog;
	}

	/**
	 * A dialog with one text field (layout dialog_edit_text), for the name or, with numeric set,
	 * a number of minutes.
	 */
	private Dialog createEditTextDialog(final int id, int titleResId, String text, final boolean numeric) {

		View layout = getLayoutInflater().inflate(R.layout.dialog_edit_text,
				(ViewGroup) findViewById(R.id.edit_root_element));
		final EditText editText = (EditText) layout.findViewById(R.id.dialog_edit_text);
		// The number keyboard is only an input hint; parseMinutes still guards whatever text
		// arrives.
		if (numeric) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		editText.setText(text);
		// Puts the cursor at the end of the current text.
		editText.setSelection(editText.length());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleResId);
		builder.setView(layout);
		builder.setPositiveButton(R.string.dialog_positive_button_label, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String value = editText.getText().toString();
				// One builder serves three ids, and the id captured here picks which field OK
				// writes.
				if (id == DIALOG_NAME) {
					alarm.setName(value);
				} else if (id == DIALOG_SNOOZE) {
					// Example: typing " 15 " stores 15, while leaving the field empty keeps the
					// old snooze length.
					alarm.setSnoozeMinutes(parseMinutes(value, alarm.getSnoozeMinutes()));
				} else if (id == DIALOG_SLEEP_TIMER) {
					alarm.setSleepTimerDuration(parseMinutes(value, alarm.getSleepTimerDuration()));
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.dialog_negative_button_label, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		return builder.create();
	}

	/**
	 * An empty or too long entry keeps the current value.
	 */
	private static int parseMinutes(String value, int current) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return current;
		}
	}

	/**
	 * The item of alarm_edit_dialog_repeat_choices that matches the alarm's days.
	 */
	private int getRepeatChoice() {
		EnumSet<Alarm.RepeatOptions> repeatOptions = alarm.getRepeatOptions();
		// EnumSet equality ignores order, so days that match a preset always show as that preset,
		// even when they were picked one by one.
		if (repeatOptions.equals(Alarm.RepeatEveryday)) {
			return REPEAT_EVERYDAY;
		} else if (repeatOptions.equals(Alarm.RepeatOnWeekdays)) {
			return REPEAT_WEEKDAYS;
		} else if (repeatOptions.equals(Alarm.RepeatOnWeekends)) {
			return REPEAT_WEEKENDS;
		} else if (repeatOptions.isEmpty()) {
			return REPEAT_NEVER;
		} else {
			return REPEAT_CUSTOM;
		}
	}

	// Music and reminders, picked by other activities

	private void pickMusic(int requestCode, int titleResId) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		startActivityForResult(Intent.createChooser(intent, getString(titleResId)), requestCode);
	}

	/**
	 * A source for picked music. It needs a name to be stored (an unnamed source reads back as
	 * none), so it takes the track title when the resolver has one, else the URI's last segment.
	 */
	private AudioAlarmSource musicSource(Uri uri) {
		List<Uri> uris = new ArrayList<Uri>(1);
		uris.add(uri);
		AudioAlarmSource source = new AudioAlarmSource(uris, true);

		// The fallback name, used when the title lookup below finds nothing.
		String name = uri.getLastPathSegment();
		// A provider that does not know the column leaves it out of the cursor.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Audio.AudioColumns.TITLE }, null, null, null);
		if (cursor != null) {
			int titleColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
			if (titleColumn >= 0 && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(titleColumn))) {
				name = cursor.getString(titleColumn);
			}
			cursor.close();
		}
		// getLastPathSegment returns null for a URI with no path, so the whole URI is the last
		// resort.
		source.setName(name != null ? name : uri.toString());

		return source;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or an empty result changes nothing.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == REQUEST_BEDTIME_REMINDER) {
				// The reminder picker returns its choice as a bundle under KEY_REMINDER.
				alarm.setBedtimeReminder(Reminder.fromBundle(data.getBundleExtra(Reminder.KEY_REMINDER)));
			} else if (requestCode == REQUEST_WAKEUP_REMINDER) {
				alarm.setWakeupReminder(Reminder.fromBundle(data.getBundleExtra(Reminder.KEY_REMINDER)));
			} else if (requestCode == REQUEST_BEDTIME_MUSIC && data.getData() != null) {
				alarm.setBedtimeSource(musicSource(data.getData()));
			} else if (requestCode == REQUEST_WAKEUP_MUSIC && data.getData() != null) {
				alarm.setWakeupSource(musicSource(data.getData()));
			}
			// Any OK result redraws the list, even one with an unknown request code.
			refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Context menu: clear a reminder

	/**
	 * Only a reminder row with a reminder set gets the menu; an empty menu is not shown.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Converted to the same row numbers as onItemClick, so 13 and 14 are the bedtime and
		// wakeup reminder rows.
		int realPosition = alarmEditListViewAdapter.getRealPosition(info.position);
		if ((realPosition == 13 && alarm.getBedtimeReminder() != null)
				|| (realPosition == 14 && alarm.getWakeupReminder() != null)) {
			getMenuInflater().inflate(R.menu.alarm_edit_reminder_context, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean consumed = true;

		if (item.getItemId() == R.id.menu_clear_reminder) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int realPosition = alarmEditListViewAdapter.getRealPosition(info.position);
			// The row is read again from the menu info, since the same menu item clears either
			// reminder.
			if (realPosition == 13) {
				alarm.setBedtimeReminder(null);
			} else if (realPosition == 14) {
				alarm.setWakeupReminder(null);
			}
			refresh();
		} else {
			consumed = super.onContextItemSelected(item);
		}

		return consumed;
	}

	// Options menu: delete

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alarm_edit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = true;

		if (item.getItemId() == R.id.menu_alarm_edit_delete) {
			deleteAlarm();
		} else {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	// Saving and deleting

	/**
	 * Writes the alarm in the background, then schedules it (or cancels it, when inactive). A new
	 * alarm is inserted active and scheduled with the id of its new row.
	 */
	private void saveAlarm() {
		// The application context, because the task may finish after this activity is gone.
		final Context context = getApplicationContext();
		// Taken before the task starts, because the background insert changes the id.
		final boolean isNew = alarm.getAlarmId() <= 0;

		if (isNew) {
			alarm.setActive(true);
		}
		// A nap counts down from when it is activated and must not repeat: a nap with repeat days
		// would be re-armed when it ends.
		if (alarm.getAlarmType() == Alarm.AlarmType.Nap) {
			alarm.setRepeatOptions(EnumSet.copyOf(Alarm.RepeatNever));
		}

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (isNew) {
					Uri alarmUri = context.getContentResolver().insert(AlarmProvider.CONTENT_URI,
							AlarmProvider.alarmContentValues(alarm));
					// The new row's id is written into the alarm before onPostExecute runs, so
					// scheduling sees the stored id.
					alarm.setAlarmId(ContentUris.parseId(alarmUri));
				} else {
					context.getContentResolver().update(AlarmProvider.getContentUri(alarm.getAlarmId()),
							AlarmProvider.alarmContentValues(alarm), null, null);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread only after the write has finished.
				Alarm.scheduleAlarm(alarm, context);
			}
		}.execute();
	}

	/**
	 * Cancels and deletes a stored alarm; a new one is simply dropped. Either way the screen
	 * closes without saving.
	 */
	private void deleteAlarm() {
		final long alarmId = alarm.getAlarmId();

		if (alarmId > 0) {
			// Taken off the schedule first, on the main thread, before its row is deleted in the
			// background.
			Alarm.cancelAlarm(alarm, this);

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// alarmId was copied into a final local, so the delete does not read the alarm
					// field later.
					getContentResolver().delete(AlarmProvider.getContentUri(alarmId), null, null);
					return null;
				}
			}.execute();
		}

		// This must be set before finish(), which checks it to skip saveAlarm.
		deleted = true;
		finish();
	}
}
