/*
 * Flattens a list of sleep cycles into ListView rows and draws them. setSleepCycles must run
 * first: it walks the cycles from last to first and, for each one, stores a date header followed
 * by its wake event, its snoozes and its sleep event in rows. It also records in
 * positionToSleepCycle which cycle each row came from, collects month boundaries in months and
 * sums the hours of sleep. The BaseAdapter methods then shift every position by one, because
 * position 0 is a summary view with the total and average hours. They pick a layout by whether a
 * row is a header String or a StatEvent.
 */
package com.tallazo.android.sleep.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.stats.MonthToRow;
import com.tallazo.android.sleep.stats.SleepCycle;
import com.tallazo.android.sleep.stats.StatEvent;
import com.tallazo.android.sleep.widget.wrapper.StatsLogSleepCycleHeaderWrapper;
import com.tallazo.android.sleep.widget.wrapper.TableRowWrapper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StatsLogListAdapter extends BaseAdapter {

	private static final int TYPE_LIST_VIEW_HEADER = 0;
	
	private static final int TYPE_SECTION_HEADER = 1;

	private static final int TYPE_ROW = 2;
	
	private Activity activity;

	private LayoutInflater layoutInflater;

	private DateFormat cycleHeaderDateFormat;
	
	private DateFormat rowDateFormat;

	private DateFormat monthYearDateFormat;
	
	private DecimalFormat decimalFormat;
	
	/**
	 * Holds each cycle's date header as a String and each event as a StatEvent; index x is shown
	 * at adapter position x + 1.
	 */
	private Object[] rows;

	/**
	 * One entry per month group, in the order the groups appear in rows, each carrying an adapter
	 * position worked out in setSleepCycles.
	 */
	private List<MonthToRow> months;
	
	/**
	 * Parallel to rows: for each row, the index into sleepCycles of the cycle it belongs to.
	 */
	private int[] positionToSleepCycle;
	
	private List<SleepCycle> sleepCycles;
	
	/**
	 * Sums only cycles whose hours are not negative; averageHours divides it by the count of such
	 * cycles.
	 */
	private double totalHours = 0d;
	
	private double averageHours = 0d;
	
	public StatsLogListAdapter(Activity activity) {
		this.activity = activity;
		layoutInflater = this.activity.getLayoutInflater();
		cycleHeaderDateFormat = android.text.format.DateFormat.getMediumDateFormat(activity);
		boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(activity);
		char[] dateFormatOrder = android.text.format.DateFormat.getDateFormatOrder(activity);

		StringBuilder monthYearFormatBuilder = new StringBuilder();
		StringBuilder rowFormatBuilder = new StringBuilder();
		// Builds both patterns in the device's date order. The row pattern takes day and short
		// month but no year, and the month pattern takes full month and year but no day. For order
		// d, M, y on a 24-hour device this gives "d MMM H:mm" and "MMMM yyyy".
		for (int x=0; x<dateFormatOrder.length; x++) {
			char dateFormat = dateFormatOrder[x];
			if (dateFormat == 'd') {
				rowFormatBuilder.append("d ");
			} else if (dateFormat == 'M') {
				monthYearFormatBuilder.append("MMMM ");
				rowFormatBuilder.append("MMM ");
			} else if (dateFormat == 'y') {
				monthYearFormatBuilder.append("yyyy ");
			}
		}
		
		if (is24HourFormat) {
			rowFormatBuilder.append("H:mm");
		} else {
			rowFormatBuilder.append("h:mm a");
		}
		
		// trim drops the trailing space left after the last appended part.
		rowDateFormat = new SimpleDateFormat(rowFormatBuilder.toString().trim());
		monthYearDateFormat = new SimpleDateFormat(monthYearFormatBuilder.toString().trim());
		decimalFormat = new DecimalFormat("#.##");
	}
	
	public List<MonthToRow> getMonths() {
		return months;
	}
	
	public void setSleepCycles(List<SleepCycle> sleepCycles) {
		this.sleepCycles = sleepCycles;
		
		// Each cycle takes getRowCount() rows plus one for its date header. The fill loop writes
		// the header, the wake row, each snooze and the sleep row, so getRowCount() must equal the
		// snooze count plus two for rows to be filled exactly.
		int rowCount = 0;
		for (SleepCycle sleepCycle: sleepCycles) {
			rowCount += (sleepCycle.getRowCount() + 1);
		}

		int previousMonth = -1;
		int previousYear = -1;
		int previousCount = 1;
		Date previousDate = null;
		months = new ArrayList<>();
		rows = new Object[rowCount];
		positionToSleepCycle = new int[rowCount];
		int x = 0;
		int sleepCycleCount = sleepCycles.size();
		totalHours = 0d;
		averageHours = 0d;
		int sleepCycleWithHoursCount = 0;
		// Walks from the end of the list to the start, so the last cycle in sleepCycles fills the
		// first rows. An empty list skips the loop and leaves rows and months empty, so getCount
		// returns 0.
		for (int y=sleepCycleCount-1; y>=0; y--) {
			
			SleepCycle sleepCycle = sleepCycles.get(y);
			// The cycle's month comes from its wake event, else its sleep event, else its last
			// snooze; a cycle with none of these throws at getMonth.
			StatEvent event = sleepCycle.getWakeEvent();
			if (event == null) {
				event = sleepCycle.getSleepEvent();
			}
			
			if (event == null) {
				event = sleepCycle.getLastSnooze();
			}
			
			int month = event.getMonth();
			int year = event.getYear();

			// For the first sleep cycle.
			if (previousYear == -1 && previousMonth == -1) {
				previousMonth = month;
				previousYear = year;
				previousDate = event.getDate();
			} else {
				
				// If we're not on the same year/month header.
				if (previousMonth != month || previousYear != year) {
					// Add the last month/year.
					String monthYear = monthYearDateFormat.format(previousDate);
					// previousCount still holds the header index of the previous cycle, the last
					// one of the month being closed, and +1 turns it into an adapter position.
					// With two three-row cycles, March processed first and then April, this adds
					// March with 0 + 1 = 1.
					MonthToRow monthToRow = new MonthToRow(previousMonth, previousYear, monthYear, previousCount + 1);
					months.add(monthToRow);
					
					// Prepare for the next month/year.
					previousMonth = month;
					previousYear = year;
					previousDate = event.getDate();
				}
			}
			
			// Set after the month check, so that at the next change it still refers to this
			// cycle's header.
			previousCount = x;
			
			double hours = sleepCycle.getTotalHoursOfSleep();
			// A negative value counts as unknown and is left out of both the total and the divisor
			// of the average.
			if (hours >= 0d) {
				totalHours += hours;
				sleepCycleWithHoursCount++;
			}
			
			rows[x] = sleepCycle.getDateHeader(cycleHeaderDateFormat);
			positionToSleepCycle[x] = y;
			x++;
			// A missing wake or sleep event gets a placeholder of the right type, so every cycle
			// keeps its wake and sleep rows and the row count holds.
			event = sleepCycle.getWakeEvent();
			if (event == null) {
				event = new StatEvent();
				event.setEventType(StatEvent.Type.Wake);
			}
			
			rows[x] = event;
			positionToSleepCycle[x] = y;
			x++;

			List<StatEvent> snoozeEvents = sleepCycle.getSnoozes();
			if (snoozeEvents != null && snoozeEvents.size() > 0) {
				// Newest first, in a copy, so the cycle's own list keeps its order.
				snoozeEvents = new ArrayList<StatEvent>(snoozeEvents);
				Collections.reverse(snoozeEvents);
				for (StatEvent snoozeEvent: snoozeEvents) {
					rows[x] = snoozeEvent;
					positionToSleepCycle[x] = y;
					x++;
				}
			}
			
			event = sleepCycle.getSleepEvent();
			if (event == null) {
				event = new StatEvent();
				event.setEventType(StatEvent.Type.Sleep);
			}
			
			rows[x] = event;
			positionToSleepCycle[x] = y;
			x++;
			
			// The last cycle closes its month with x, the number of rows filled so far. In the
			// example above, April gets 6.
			if (y == 0) {
				previousCount = x;
				String monthYear = monthYearDateFormat.format(previousDate);
				MonthToRow monthToRow = new MonthToRow(previousMonth, previousYear, monthYear, previousCount);
				months.add(monthToRow);
			}
		}
		
		// Guards the 0 / 0 division, which would give NaN when no cycle has hours.
		if (sleepCycleWithHoursCount > 0) {
			averageHours = totalHours / sleepCycleWithHoursCount;
		} else {
			averageHours = 0d;
		}
	}

	public List<SleepCycle> getSleepCycles() {
		return sleepCycles;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three TYPE_ constants, so a convertView is only handed back for rows of the
		// same layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_LIST_VIEW_HEADER;
		} else {
			return isSectionHeader(position) ? TYPE_SECTION_HEADER : TYPE_ROW; 
		}
	}
	
	@Override
	public boolean isEnabled(int position) {
		if (position == 0) {
			return false;
		} else {
			return !isSectionHeader(position);
		}
	}
	
	/**
	 * position must be at least 1. Only cycle date headers are stored as String; every other entry
	 * is a StatEvent.
	 */
	private boolean isSectionHeader(int position) {
		int x = position - 1;
		return rows[x] instanceof String;
	}
	
	@Override
	public int getCount() {
		// rows is null until setSleepCycles runs, and with no rows the summary view is not shown
		// either; otherwise the extra 1 is the summary at position 0.
		if (rows == null || rows.length == 0) {
			return 0;
		}
		
		return rows.length+1;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return null;
		} else {
			int x = position - 1;
			return rows[x];
		}
	}
	
	public SleepCycle getSleepCycle(int position) {
		// Shifted by one like getItem; position 0 has no cycle and would index -1.
		int y = positionToSleepCycle[position - 1];
		return sleepCycles.get(y);
	}
	
	@Override
	public long getItemId(int position) {
		// The summary and the date headers share -2 as their id; event rows use the event's own
		// id.
		if (position == 0 || isSectionHeader(position)) {
			return -2L;
		}
		
		StatEvent event = (StatEvent) getItem(position);
		return event.getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// Inflated anew on each call, ignoring convertView, so it always shows the current
			// totals.
			View view = layoutInflater.inflate(R.layout.stats_log_header, parent, false);
			
			TextView totalTextView = (TextView) view.findViewById(R.id.total_text_view);
			totalTextView.setText(decimalFormat.format(totalHours));
			
			TextView averageTextView = (TextView) view.findViewById(R.id.average_text_view);
			averageTextView.setText(decimalFormat.format(averageHours));
			
			return view;
		} else if (isSectionHeader(position)) {
			StatsLogSleepCycleHeaderWrapper wrapper = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.stats_log_sleep_cycle_header, parent, false);
				wrapper = new StatsLogSleepCycleHeaderWrapper(convertView);
				convertView.setTag(wrapper);
			} else {
				wrapper = (StatsLogSleepCycleHeaderWrapper) convertView.getTag();
			}

			String header = (String) getItem(position);
			wrapper.getHeaderTextView().setText(header);
			
			SleepCycle sleepCycle = getSleepCycle(position);
			double hours = sleepCycle.getTotalHoursOfSleep();
			// Clears the text for unknown hours so a recycled view does not keep another cycle's
			// value.
			if (hours >= 0d) {
				wrapper.getValueTextView().setText(new StringBuilder().append(decimalFormat.format(hours)).append(" ").append(activity.getString(R.string.stats_log_header_sleep_cycle_hours_of_sleep)).toString());
			} else {
				wrapper.getValueTextView().setText(null);
			}
		} else {
			StatEvent statEvent = (StatEvent) getItem(position);
			TableRowWrapper wrapper = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.stats_log_table_row, parent, false);
				wrapper = new TableRowWrapper(convertView);
				convertView.setTag(wrapper);
			} else {
				wrapper = (TableRowWrapper) convertView.getTag();
			}

			// Each branch sets the visibility of the accessory, the image and the value label,
			// because a recycled row may last have shown another event type. An id of -1 shows the
			// "no bedtime" or "no wakeup" label without a time.
			if (statEvent.getEventType() == StatEvent.Type.Sleep) {
				wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_arrow);
				wrapper.setAccessoryIndicatorVisibility(true);
				wrapper.setImageViewVisibility(true);
				wrapper.getImageView().setImageResource(R.drawable.stat_sleep_icon);
				if (statEvent.getId() == -1) {
					wrapper.getPrimaryLabel().setText(R.string.stats_log_type_no_bedtime);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.getPrimaryLabel().setText(R.string.stats_log_type_bedtime);
					
					Date date = statEvent.getDate();
					String formattedDate = rowDateFormat.format(date);
					wrapper.getValueLabel().setText(formattedDate);
					wrapper.setValueLabelVisibility(true);
				}
			} else if (statEvent.getEventType() == StatEvent.Type.Wake) {
				wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_arrow);
				wrapper.setAccessoryIndicatorVisibility(true);
				wrapper.setImageViewVisibility(true);
				wrapper.getImageView().setImageResource(R.drawable.stat_wakeup_icon);
				if (statEvent.getId() == -1) {
					wrapper.getPrimaryLabel().setText(R.string.stats_log_type_no_wakeup);
					wrapper.setValueLabelVisibility(false);
				} else {
					wrapper.getPrimaryLabel().setText(R.string.stats_log_type_wakeup);
					Date date = statEvent.getDate();
					String formattedDate = rowDateFormat.format(date);
					wrapper.getValueLabel().setText(formattedDate);
					wrapper.setValueLabelVisibility(true);
				}
				
			} else {
				// Any type other than Sleep or Wake is drawn as a snooze: no accessory arrow, the
				// sleep icon and always a time.
				wrapper.setAccessoryIndicatorVisibility(View.INVISIBLE);
				wrapper.setImageViewVisibility(true);
				wrapper.getImageView().setImageResource(R.drawable.stat_sleep_icon);
				wrapper.getPrimaryLabel().setText(R.string.stats_log_type_snooze);
				Date date = statEvent.getDate();
				String formattedDate = rowDateFormat.format(date);
				wrapper.getValueLabel().setText(formattedDate);
				wrapper.setValueLabelVisibility(true);
			}
		}

		return convertView;
	}
}
