/*
 * Shows six sleep statistic rows in a list, and each tap on a row moves it to its next display
 * state, such as today, week, 30 days or year. A background task started in the constructor fills
 * the shared cache arrays and publishes the stats count after each group of values, so getView
 * redraws as data arrives. getView reads the cache slot that matches the row's current state and
 * shows a progress bar while that slot still holds its sentinel (-1 for numbers, null for
 * strings). The list has no rows until a nonzero count has been published, and onPause cancels the
 * task.
 */
package com.tallazo.android.sleep.widget;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.stats.StatProviderHelper;
import com.tallazo.android.sleep.stats.StatsCalculations;
import com.tallazo.android.sleep.widget.wrapper.TableRowWrapper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * The same instance acts as the adapter and as the item click listener, and row states only change
 * through onItemClick.
 */
public class StatsListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * The total number of rows in this implementation.
	 */
	private static final int ROW_COUNT = 6;
	
	/**
	 * Values correspond to rows. Each value defines how many states there are for that row.
	 */
	private static final int[] ROW_STATES = { 3, 4, 4, 4, 2, 2 };
	
	/**
	 * Holds the current states of each row.
	 */
	private int[] rowStates;
	
	/**
	 * The context.
	 */
	private Activity activity;
	
	/**
	 * Inflates views from layout resources.
	 */
	private LayoutInflater layoutInflater;
	
	/**
	 * Used to format time.
	 */
	private DateFormat timeFormat;
	
	/**
	 * Used to format decimal strings.
	 */
	private DecimalFormat decimalFormat;
	
	/**
	 * Asynchronously loads data into cache.
	 */
	private StatsTask statsTask;
	
	/**
	 * Cache for computed values.
	 */
	private long[] totalSnoozeCache = new long[] { -1, -1, -1 };
	/**
	 * Sentinel -1 means the value is not computed yet. There is one slot per state of row 1, and
	 * getView checks for the sentinel with an exact == -1 comparison.
	 */
	private double[] sleepCache = new double[] {-1, -1, -1, -1};
	/**
	 * A null slot means pending. The task writes "-" when no time exists for that period, so
	 * getView can tell "no data" apart from "not loaded".
	 */
	private String[] wakeTimeCache = new String[4];
	/**
	 * Works like wakeTimeCache: slot n matches state n of row 2, and null means pending.
	 */
	private String[] bedtimeCachce = new String[4];
	/**
	 * Slot 0 holds the top album and slot 1 the top artist, matching row 5's state order.
	 */
	private String[] wakeMusicCache = new String[2];
	private String[] sleepMusicCache = new String[2];
	
	/**
	 * Caches the stats count.
	 */
	private long statsCount = 0;
	
	/**
	 * Starting the task here means loading begins as soon as the adapter is built.
	 * AsyncTask.execute must be called on the UI thread, so the adapter has to be constructed
	 * there.
	 */
	public StatsListViewAdapter(Activity activity){
		this.activity = activity;
		// The time format follows the device's locale and its 12 or 24 hour setting.
		this.timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
		this.layoutInflater = this.activity.getLayoutInflater();
		this.rowStates = new int[ROW_COUNT];
		// Every row starts in state 0, which is the today, most recent or album view.
		for(int x = 0; x < ROW_COUNT; x++) {
			this.rowStates[x] = 0;
		}
		// The pattern gives at most two decimals and drops trailing zeros. For example, 7.456
		// becomes "7.46", 7.5 stays "7.5" and 8.0 becomes "8".
		this.decimalFormat = new DecimalFormat("#.##");
		this.statsTask = new StatsTask();
		this.statsTask.execute();
	}
	
	/**
	 * Increments the row state.
	 * @param row
	 */
	private void incrementRowState(int row) {
		this.rowStates[row]++;
		// The state wraps at that row's count in ROW_STATES. Row 0 has 3 states, so it goes 0, 1,
		// 2, 0. Rows 4 and 5 have 2, so they alternate between 0 and 1.
		if(this.rowStates[row] >= ROW_STATES[row]) this.rowStates[row] = 0;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// statsCount starts at 0 and is only set from onProgressUpdate, so the list stays empty
		// until the task publishes a count above zero.
		return (statsCount == 0) ? 0 : ROW_COUNT;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int index) {
		// Rows take their data straight from the caches by index, so no item object is needed.
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int index) {
		return index;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		// Row views are recycled. Every branch below must set each visibility it depends on, or
		// settings left over from another row would show through.
		TableRowWrapper wrapper;
		if(view == null) {
			view = this.layoutInflater.inflate(R.layout.table_row, parent, false);
			wrapper = new TableRowWrapper(view);
			view.setTag(wrapper);
		} else {
			wrapper = (TableRowWrapper)view.getTag();
		}
		
		// The state value doubles as the index into that row's cache array, so slot n must hold
		// the value for state n.
		int rowState = this.rowStates[index];
		long longValue;
		double doubleValue;
		String stringValue;
		
		wrapper.setSecondaryLabelVisibility(true);
		if(index == 0) {
			wrapper.getPrimaryLabel().setText(R.string.stats_snooze_cycles);
			wrapper.setValueLabelVisibility(true);
			wrapper.setAccessoryIndicatorVisibility(false);
			if(rowState == 0) {
				wrapper.getSecondaryLabel().setText(R.string.stats_today);
				longValue = this.totalSnoozeCache[rowState];
				// -1 means the task has not filled this slot yet, so the spinner replaces the
				// value.
				if(longValue == -1) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(Long.toString(longValue));
				}
			} else if(rowState == 1) {
				wrapper.getSecondaryLabel().setText(R.string.stats_total_week);
				longValue = this.totalSnoozeCache[rowState];
				if(longValue == -1) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(Long.toString(longValue));
				}
			} else if(rowState == 2) {
				wrapper.getSecondaryLabel().setText(R.string.stats_total_30_days);
				longValue = this.totalSnoozeCache[rowState];
				if(longValue == -1) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(Long.toString(longValue));
				}
			}
			
		} else if(index == 1) {
			wrapper.getPrimaryLabel().setText(R.string.stats_hours_of_sleep);
			wrapper.setValueLabelVisibility(true);
			wrapper.setAccessoryIndicatorVisibility(false);
			if(rowState == 0) {
				wrapper.getSecondaryLabel().setText(R.string.stats_today);
				// Slots 0 and 1 hold totals and slots 2 and 3 hold averages, matching the
				// secondary labels chosen in these branches.
				doubleValue = this.sleepCache[rowState];
				if(doubleValue == -1) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					// The double is formatted with decimalFormat, so for example 6.333 is shown as
					// "6.33".
					wrapper.getValueLabel().setText(decimalFormat.format(doubleValue));
				}
			} else if(rowState == 1) {
				wrapper.getSecondaryLabel().setText(R.string.stats_this_week);
				doubleValue = this.sleepCache[rowState];
				if(doubleValue == -1) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(decimalFormat.format(doubleValue));
				}
			} else if(rowState == 2) {
				wrapper.getSecondaryLabel().setText(R.string.stats_average_30_days);
				doubleValue = this.sleepCache[rowState];
				if(doubleValue == -1) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(decimalFormat.format(doubleValue));
				}
			} else if(rowState == 3) {
				wrapper.getSecondaryLabel().setText(R.string.stats_average_year);
				doubleValue = this.sleepCache[rowState];
				if(doubleValue == -1) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(decimalFormat.format(doubleValue));
				}
			}
		} else if(index == 2) {
			wrapper.getPrimaryLabel().setText(R.string.stats_bedtime);
			wrapper.setValueLabelVisibility(true);
			wrapper.setAccessoryIndicatorVisibility(false);
			if(rowState == 0) {
				wrapper.getSecondaryLabel().setText(R.string.stats_most_recent);
				stringValue = this.bedtimeCachce[rowState];
				// null means still loading. A computed period with no data shows the "-" string
				// the task stored.
				if(stringValue == null) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(stringValue);
				}
			} else if(rowState == 1) {
				wrapper.getSecondaryLabel().setText(R.string.stats_average_week);
				stringValue = this.bedtimeCachce[rowState];
				if(stringValue == null) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(stringValue);
				}
			} else if(rowState == 2) {
				wrapper.getSecondaryLabel().setText(R.string.stats_average_30_days);
				stringValue = this.bedtimeCachce[rowState];
				if(stringValue == null) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(stringValue);
				}
			} else if(rowState == 3) {
				wrapper.getSecondaryLabel().setText(R.string.stats_average_year);
				stringValue = this.bedtimeCachce[rowState];
				if(stringValue == null) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(stringValue);
				}
			}
		} else if(index == 3) {
			wrapper.getPrimaryLabel().setText(R.string.stats_wakeup_time);
			wrapper.setValueLabelVisibility(true);
			wrapper.setAccessoryIndicatorVisibility(false);
			if(rowState == 0) {
				wrapper.getSecondaryLabel().setText(R.string.stats_most_recent);
				// Same pending check as the bedtime row, reading wakeTimeCache with the same slot
				// order.
				stringValue = this.wakeTimeCache[rowState];
				if(stringValue == null) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(stringValue);
				}
			} else if(rowState == 1) {
				wrapper.getSecondaryLabel().setText(R.string.stats_average_week);
				stringValue = this.wakeTimeCache[rowState];
				if(stringValue == null) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(stringValue);
				}
			} else if(rowState == 2) {
				wrapper.getSecondaryLabel().setText(R.string.stats_average_30_days);
				stringValue = this.wakeTimeCache[rowState];
				if(stringValue == null) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(stringValue);
				}
			} else if(rowState == 3) {
				wrapper.getSecondaryLabel().setText(R.string.stats_average_year);
				stringValue = this.wakeTimeCache[rowState];
				if(stringValue == null) {
					wrapper.setProgressBarVisibilty(true);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.setProgressBarVisibilty(false);
					wrapper.setValueLabelVisibility(true);
					wrapper.getValueLabel().setText(stringValue);
				}
			}
		} else if(index == 4) {
			// Music rows hide the value label and carry their result in the secondary label, while
			// the primary label changes with the state.
			wrapper.setValueLabelVisibility(false);
			wrapper.setAccessoryIndicatorVisibility(false);
			if(rowState == 0) {
				wrapper.getPrimaryLabel().setText(R.string.stats_sleep_album);
				stringValue = this.sleepMusicCache[rowState];
				// TextUtils.isEmpty is true for both null and "". In either case the row shows "-"
				// and keeps the progress bar visible.
				if(TextUtils.isEmpty(stringValue)) {
					wrapper.getSecondaryLabel().setText("-");
					wrapper.setProgressBarVisibilty(true);
				} else {
					wrapper.getSecondaryLabel().setText(stringValue);
					wrapper.setProgressBarVisibilty(false);
				}
			} else if(rowState == 1) {
				wrapper.getPrimaryLabel().setText(R.string.stats_sleep_artist);
				stringValue = this.sleepMusicCache[rowState];
				if(TextUtils.isEmpty(stringValue)) {
					wrapper.getSecondaryLabel().setText("-");
					wrapper.setProgressBarVisibilty(true);
				} else {
					wrapper.getSecondaryLabel().setText(stringValue);
					wrapper.setProgressBarVisibilty(false);
				}
			} else if(rowState == 2) {
				wrapper.getPrimaryLabel().setText(R.string.stats_sleep_genre);
				wrapper.getSecondaryLabel().setText("-");
				wrapper.setProgressBarVisibilty(false);
			}
		} else if (index == 5) {
			wrapper.setValueLabelVisibility(false);
			wrapper.setAccessoryIndicatorVisibility(false);
			if(rowState == 0) {
				wrapper.getPrimaryLabel().setText(R.string.stats_wake_album);
				// Album is read from slot 0 and artist from slot 1, as written by the task.
				stringValue = this.wakeMusicCache[rowState];
				if(TextUtils.isEmpty(stringValue)) {
					wrapper.getSecondaryLabel().setText("-");
					wrapper.setProgressBarVisibilty(true);
				} else {
					wrapper.getSecondaryLabel().setText(stringValue);
					wrapper.setProgressBarVisibilty(false);
				}
			} else if(rowState == 1) {
				wrapper.getPrimaryLabel().setText(R.string.stats_wake_artist);
				stringValue = this.wakeMusicCache[rowState];
				if(TextUtils.isEmpty(stringValue)) {
					wrapper.getSecondaryLabel().setText("-");
					wrapper.setProgressBarVisibilty(true);
				} else {
					wrapper.getSecondaryLabel().setText(stringValue);
					wrapper.setProgressBarVisibilty(false);
				}
			} else if(rowState == 2) {
				wrapper.getPrimaryLabel().setText(R.string.stats_wake_genre);
				wrapper.getSecondaryLabel().setText("-");
				wrapper.setProgressBarVisibilty(false);
			}
		}
		return view;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adpterView, View view, int index, long id) {
		// index is the row position, which equals the index into rowStates because each row is one
		// list item.
		this.incrementRowState(index);
		// Redraws the visible rows so the tapped row picks up its new label and cache slot.
		this.notifyDataSetChanged();
	}
	
	public void onPause() {
		// cancel(true) may interrupt the background thread, and a cancelled AsyncTask does not
		// call onPostExecute. Nothing in this class starts the task again, so slots not yet
		// computed stay pending for this adapter instance.
		this.statsTask.cancel(true);
	}
	
	/**
	 * The progress type is Long because each progress update carries the stats count.
	 */
	private class StatsTask extends AsyncTask<Void, Long, Void> {
		@Override
		protected Void doInBackground(Void... ignore) {
			// This local variable shadows the outer field. The field is only updated on the UI
			// thread in onProgressUpdate.
			long statsCount = StatProviderHelper.fetchCountOfAllStats(activity);
			// The first publish makes getCount return six rows, which appear with spinners before
			// any value is computed.
			publishProgress(statsCount);
			// With a count of zero nothing is computed and the list stays empty.
			if(statsCount > 0) {
				// Offsets are in seconds back from now. Slot n here must match secondary label
				// state n in getView.
				totalSnoozeCache[0] = StatsCalculations.getTotalSnoozes(activity, StatsCalculations.DURATION_DAY);
				totalSnoozeCache[1] = StatsCalculations.getTotalSnoozes(activity, StatsCalculations.DURATION_WEEK);
				totalSnoozeCache[2] = StatsCalculations.getTotalSnoozes(activity, StatsCalculations.DURATION_MONTH);
				// Publishing after each group lets those rows switch from spinner to value without
				// waiting for the remaining queries.
				publishProgress(statsCount);
				
				sleepCache[0] = StatsCalculations.getTotalHoursOfSleep(activity, StatsCalculations.DURATION_DAY);
				sleepCache[1] = StatsCalculations.getTotalHoursOfSleep(activity, StatsCalculations.DURATION_WEEK);
				sleepCache[2] = StatsCalculations.getAverageHoursOfSleep(activity, StatsCalculations.DURATION_MONTH);
				sleepCache[3] = StatsCalculations.getAverageHoursOfSleep(activity, StatsCalculations.DURATION_YEAR);
				publishProgress(statsCount);
				
				Date date;
				date = StatsCalculations.getAverageBedtime(activity, StatsCalculations.DURATION_DAY);
				// A null date from the calculation is stored as "-", so the slot leaves its
				// pending null state even when the period has no data.
				if(date != null) {
					bedtimeCachce[0] = timeFormat.format(date);
				} else {
					bedtimeCachce[0] = "-";
				}
				date = StatsCalculations.getAverageBedtime(activity, StatsCalculations.DURATION_WEEK);
				if(date != null) {
					bedtimeCachce[1] = timeFormat.format(date);
				} else {
					bedtimeCachce[1] = "-";
				}
				date = StatsCalculations.getAverageBedtime(activity, StatsCalculations.DURATION_MONTH);
				if(date != null) {
					bedtimeCachce[2] = timeFormat.format(date);
				} else {
					bedtimeCachce[2] = "-";
				}
				date = StatsCalculations.getAverageBedtime(activity, StatsCalculations.DURATION_YEAR);
				if(date != null) {
					bedtimeCachce[3] = timeFormat.format(date);
				} else {
					bedtimeCachce[3] = "-";
				}
				publishProgress(statsCount);
				
				date = StatsCalculations.getAverageWakeupTime(activity, StatsCalculations.DURATION_DAY);
				if(date != null) {
					wakeTimeCache[0] = timeFormat.format(date);
				} else {
					wakeTimeCache[0] = "-";
				}
				date = StatsCalculations.getAverageWakeupTime(activity, StatsCalculations.DURATION_WEEK);
				if(date != null) {
					wakeTimeCache[1] = timeFormat.format(date);
				} else {
					wakeTimeCache[1] = "-";
				}
				date = StatsCalculations.getAverageWakeupTime(activity, StatsCalculations.DURATION_MONTH);
				if(date != null) {
					wakeTimeCache[2] = timeFormat.format(date);
				} else {
					wakeTimeCache[2] = "-";
				}
				date = StatsCalculations.getAverageWakeupTime(activity, StatsCalculations.DURATION_YEAR);
				if(date != null) {
					wakeTimeCache[3] = timeFormat.format(date);
				} else {
					wakeTimeCache[3] = "-";
				}
				publishProgress(statsCount);
				
				// Artist goes to slot 1 and album to slot 0 to match the state order in getView.
				sleepMusicCache[1] = StatsCalculations.getTopArtistForType(activity, StatEvent.Type.Sleep);
				sleepMusicCache[0] = StatsCalculations.getTopAlbumForType(activity, StatEvent.Type.Sleep);
				wakeMusicCache[1] = StatsCalculations.getTopArtistForType(activity, StatEvent.Type.Wake);
				wakeMusicCache[0] = StatsCalculations.getTopAlbumForType(activity, StatEvent.Type.Wake);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Long... values) {
			// Runs on the UI thread, so both the field update and the redraw happen where getCount
			// and getView read them.
			statsCount = values[0];
			notifyDataSetChanged();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The music caches are written after the last publishProgress, so this final refresh
			// is what shows them.
			notifyDataSetChanged();
		}
	}	

}
