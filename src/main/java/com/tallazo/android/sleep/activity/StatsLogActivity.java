/*
 * Shows the sleep event log as a list and lets the user add, edit and delete events through
 * dialogs that write to the stats content provider. onCreate sets up the adapter and starts
 * StatsLogCalculatorTask, which reads every stored event and turns them into sleep cycles off the
 * UI thread before handing them to the adapter. Row clicks and the context menu lead to dialogs
 * keyed by the DIALOG_* constants. Each confirmed dialog writes through the content resolver and
 * then reruns the task so the list shows the change. Each custom dialog is removed after use, so
 * onCreateDialog rebuilds it with fresh arguments the next time it is shown.
 */
package com.tallazo.android.sleep.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.provider.StatsProvider;
import com.tallazo.android.sleep.stats.MonthToRow;
import com.tallazo.android.sleep.stats.SleepCycle;
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.stats.StatProviderHelper;
import com.tallazo.android.sleep.stats.StatsCalculations;
import com.tallazo.android.sleep.widget.StatsLogListAdapter;

import java.util.Calendar;
import java.util.List;

public class StatsLogActivity extends BaseActivity {

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; the custom ones are removed after
	 * each use so they are rebuilt for the row they are shown for.
	 */
	private static final int DIALOG_NEW_WAKETIME_EVENT = 11;
	private static final int DIALOG_NEW_BEDTIME_EVENT = 12;
	private static final int DIALOG_EDIT_EVENT = 13;
	private static final int DIALOG_DELETE_EVENT = 14;
	private static final int DIALOG_GOTO_MONTH = 15;

	/**
	 * Holds the running load so updateStatsLogListView can cancel it before starting another; null
	 * before the first load.
	 */
	private StatsLogCalculatorTask statsLogCalculatorTask;

	private StatsLogListAdapter statsLogListAdapter;
	private ListView statsLogListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.stats_log);

		super.onCreate(savedInstanceState); // Must go after setContentView

		setBarTitle(R.string.stats_log_title);

		statsLogListView = (ListView) findViewById(R.id.stats_log_list_view);
		statsLogListAdapter = new StatsLogListAdapter(this);
		statsLogListView.setAdapter(statsLogListAdapter);
		registerForContextMenu(statsLogListView);
		statsLogListView.setOnItemClickListener(onStatsLogItemClickedListener);

		// Starts the first background load; the list fills only when the task's onPostExecute
		// hands the cycles to the adapter.
		updateStatsLogListView();
	}

	/**
	 * Snooze events can't be edited.  Pseudo events (ID of -1) open a new event
	 * dialog instead of the edit dialog.
	 */
	private AdapterView.OnItemClickListener onStatsLogItemClickedListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> listView, View row, int position, long id) {

			StatEvent event = (StatEvent) statsLogListAdapter.getItem(position);

			if (event.getEventType() == StatEvent.Type.Snooze) {
				Toast.makeText(getApplicationContext(), R.string.stats_log_no_edit_snooze, Toast.LENGTH_SHORT).show();
			} else {
				// An id of -1 marks a row with no stored event, so a new-event dialog of the row's
				// type opens with no bundle and its pickers keep their defaults; ids below -1 do
				// nothing.
				if (id == -1) {
					if (event.getEventType() == StatEvent.Type.Sleep)
						showDialog(DIALOG_NEW_BEDTIME_EVENT);
					else
						showDialog(DIALOG_NEW_WAKETIME_EVENT);
				} else if (id > -1) {
					// The bundle carries the extra_stat_event_* values that onCreateDialog reads
					// to prefill the pickers and later to find the row to update.
					final Bundle args = event.toBundle();
					showDialog(DIALOG_EDIT_EVENT, args);
				}
			}
		}
	};

	private void updateStatsLogListView() {

		// Cancelling an unfinished earlier load means its onPostExecute is not run, so a stale
		// result cannot overwrite the newer one.
		if (statsLogCalculatorTask != null) {

			statsLogCalculatorTask.cancel(true);
			statsLogCalculatorTask = null;
		}

		statsLogCalculatorTask = new StatsLogCalculatorTask();
		statsLogCalculatorTask.execute();
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {

		Dialog dialog = null;

		// Add our custom Dialogs first
		if (id == DIALOG_NEW_WAKETIME_EVENT || id == DIALOG_NEW_BEDTIME_EVENT || id == DIALOG_EDIT_EVENT) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// The list view is passed only for layout params; false keeps the view detached so the
			// dialog can take it as its content.
			View timeDateView = getLayoutInflater().inflate(R.layout.datetimepicker, statsLogListView, false);
			final TimePicker timePicker = (TimePicker) timeDateView.findViewById(R.id.time_picker);
			final DatePicker datePicker = (DatePicker) timeDateView.findViewById(R.id.date_picker);

			// An edit request without a bundle falls to the else branch, where neither title
			// matches, so that dialog has no title and default pickers.
			if (id == DIALOG_EDIT_EVENT && args != null) {

				builder.setTitle(R.string.stats_log_dialog_edit_event);

				int hour = args.getInt("extra_stat_event_hour");
				int minute = args.getInt("extra_stat_event_minute");
				int day = args.getInt("extra_stat_event_day");
				int year = args.getInt("extra_stat_event_year");
				int month = args.getInt("extra_stat_event_month");

				timePicker.setCurrentHour(hour);
				timePicker.setCurrentMinute(minute);
				datePicker.init(year, month, day, null);

			} else {

				if (id == DIALOG_NEW_WAKETIME_EVENT)
					builder.setTitle(R.string.stats_log_dialog_new_wakeup_event);
				else if (id == DIALOG_NEW_BEDTIME_EVENT)
					builder.setTitle(R.string.stats_log_dialog_new_bedtime_event);
			}

			builder.setView(timeDateView);

			builder.setPositiveButton(R.string.dialog_positive_button_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					int hour = timePicker.getCurrentHour();
					int minute = timePicker.getCurrentMinute();

					int day = datePicker.getDayOfMonth();
					int year = datePicker.getYear();
					int month = datePicker.getMonth();

					// Calendar.set leaves MILLISECOND alone, so picking 07:30 stores 07:30:00 plus
					// whatever milliseconds getInstance carried.
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, month, day, hour, minute, 0);

					if (id == DIALOG_NEW_BEDTIME_EVENT) {

						StatEvent event = new StatEvent(calendar, StatEvent.Type.Sleep);
						getContentResolver().insert(StatsProvider.EVENTS_CONTENT_URI,
								StatsProvider.createContentValues(event));

					} else if (id == DIALOG_NEW_WAKETIME_EVENT) {

						StatEvent event = new StatEvent(calendar, StatEvent.Type.Wake);
						getContentResolver().insert(StatsProvider.EVENTS_CONTENT_URI,
								StatsProvider.createContentValues(event));

					} else if (id == DIALOG_EDIT_EVENT) {

						// Edit keeps the original id and type from the bundle and replaces only
						// the time; a missing id falls back to -1 and a missing type to ordinal 0.
						long statEventId = args.getLong("extra_stat_event_id", -1);
						int statEventTypeOrdinal = args.getInt("extra_stat_event_type", 0);
						StatEvent.Type eventType = StatEvent.getEventTypeFromOrdinal(statEventTypeOrdinal);

						StatEvent event = new StatEvent(calendar, eventType);
						event.setId(statEventId);

						// The update addresses a single event row by appending its id to the
						// events URI.
						Uri uri = Uri.withAppendedPath(StatsProvider.EVENTS_CONTENT_URI, Long.toString(event.getId()));
						getContentResolver().update(uri, StatsProvider.createContentValues(event), null, null);
					}

					// Runs after every confirmed add or edit so the sleep cycles are recalculated
					// from the provider.
					StatsLogActivity.this.updateStatsLogListView();

					dialog.dismiss();
					// Without removeDialog the cached dialog would be shown again and
					// onCreateDialog would not run, so an edit dialog would keep the first event's
					// values and id.
					removeDialog(id);
				}
			});
			builder.setNegativeButton(R.string.dialog_negative_button_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
					removeDialog(id);
				}
			});

			dialog = builder.create();

		} else if (id == DIALOG_DELETE_EVENT) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.stats_log_dialog_delete_event);
			builder.setMessage(R.string.stats_log_dialog_delete_event_message);

			builder.setPositiveButton(R.string.dialog_positive_button_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// The id comes from onContextItemSelected; a missing id reads as -1 and
					// nothing is deleted.
					if (args != null) {
						long eventId = args.getLong("extra_stat_event_id", -1);
						if (eventId != -1)
							deleteStatEvent(eventId);
					}

					dialog.dismiss();
					removeDialog(DIALOG_DELETE_EVENT);
				}
			});
			builder.setNegativeButton(R.string.dialog_negative_button_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					removeDialog(DIALOG_DELETE_EVENT);
				}
			});

			dialog = builder.create();

		} else if (id == DIALOG_GOTO_MONTH) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.stats_log_dialog_go_to_month);

			// The months list is captured when the dialog is built; if it is null the dialog has a
			// title and no items.
			final List<MonthToRow> months = statsLogListAdapter.getMonths();
			if (months != null) {

				int size = months.size();
				String[] items = new String[size];

				for (int index = 0; index < size; index++)
					items[index] = months.get(index).toString();

				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {

						MonthToRow monthToRow = months.get(item);
						// Scrolls to the list position stored in the chosen month entry.
						statsLogListView.smoothScrollToPosition(monthToRow.getRow());

						dialog.dismiss();
						removeDialog(id);
					}
				});
			}

			dialog = builder.create();
		}
		// These are built in Dialogs
		else
			dialog = super.onCreateDialog(id);

		// Left with the back key, a dialog is removed as its buttons remove it, so the next one is
		// built for the row it is shown for.
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface cancelled) {
					removeDialog(id);
				}
			});
		}

		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.stats_log, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem item = menu.findItem(R.id.menu_go_to_month_year);
		
		// Hidden unless the adapter has at least one month, so the go-to dialog is never offered
		// with an empty list.
		item.setVisible(false);
		
		if (statsLogListAdapter != null && statsLogListAdapter.getMonths() != null && statsLogListAdapter.getMonths().size() > 0)
			item.setVisible(true);
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = true;
		final int itemId = item.getItemId();

		if (itemId == R.id.menu_add_wakeup_event)
			showDialog(DIALOG_NEW_WAKETIME_EVENT);
		else if (itemId == R.id.menu_add_bedtime_event)
			showDialog(DIALOG_NEW_BEDTIME_EVENT);
		else if (itemId == R.id.menu_go_to_month_year)
			showDialog(DIALOG_GOTO_MONTH);
		else
			consumed = super.onOptionsItemSelected(item);

		return consumed;
	}

	/**
	 * If the StatEvent is a Snooze (ie: isn't editable), remove the Edit option.  Additionally, remove the Delete
	 * option if it isn't a real event (ie: pseudo event) and so wouldn't have an associated ID
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		long id = info.id;
		int position = info.position;
		StatEvent event = (StatEvent) statsLogListAdapter.getItem(position);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.stats_log_list_view, menu);

		if (event.getEventType() == StatEvent.Type.Snooze)
			menu.removeItem(R.id.menu_edit_event);

		if (id < 0)
			menu.removeItem(R.id.menu_delete_event);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean consumed = true;
		final int itemId = item.getItemId();

		// The menu info still describes the long-pressed row, giving both its stored id and its
		// adapter position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		long id = info.id;
		int position = info.position;

		if (itemId == R.id.menu_delete_event) {

			// Only the id goes to the delete dialog; deletion needs nothing else from the event.
			final Bundle args = new Bundle();
			args.putLong("extra_stat_event_id", id);
			showDialog(DIALOG_DELETE_EVENT, args);

		} else if (itemId == R.id.menu_edit_event) {

			// Same choice as the row click handler: snooze rows show a message, -1 opens a
			// new-event dialog of the row's type, and other non-negative ids open the edit dialog.
			StatEvent event = (StatEvent) statsLogListAdapter.getItem(position);

			if (event.getEventType() == StatEvent.Type.Snooze) {
				Toast.makeText(getApplicationContext(), R.string.stats_log_no_edit_snooze, Toast.LENGTH_SHORT).show();
			} else {
				if (id == -1) {
					if (event.getEventType() == StatEvent.Type.Sleep)
						showDialog(DIALOG_NEW_BEDTIME_EVENT);
					else
						showDialog(DIALOG_NEW_WAKETIME_EVENT);
				} else if (id > -1) {
					final Bundle args = event.toBundle();
					showDialog(DIALOG_EDIT_EVENT, args);
				}
			}

		} else
			consumed = super.onContextItemSelected(item);

		return consumed;
	}

	private void deleteStatEvent(long eventId) {

		Uri uri = Uri.withAppendedPath(StatsProvider.EVENTS_CONTENT_URI, Long.toString(eventId));
		// Deletes by URI with no selection, then reloads so the cycles are rebuilt without the
		// event.
		getContentResolver().delete(uri, null, null);

		updateStatsLogListView();
	}

	/**
	 * Only doInBackground touches the provider; onPostExecute hands the result to the adapter on
	 * the UI thread.
	 */
	private class StatsLogCalculatorTask extends AsyncTask<Void, Void, List<SleepCycle>> {

		@Override
		protected List<SleepCycle> doInBackground(Void... params) {

			List<StatEvent> statEvents = StatProviderHelper.fetchAllStatEvents(StatsLogActivity.this);
			return StatsCalculations.getSleepCycles(statEvents);
		}

		@Override
		protected void onPostExecute(List<SleepCycle> result) {

			statsLogListAdapter.setSleepCycles(result);
			// Without this call the list would keep drawing the old cycles.
			statsLogListAdapter.notifyDataSetChanged();
		}
	}
}
