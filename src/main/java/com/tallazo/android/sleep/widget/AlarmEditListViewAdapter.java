/*
 * Feeds the alarm edit screen's ListView from one Alarm, as a fixed table of section headers and
 * setting rows addressed by a real position from 0 to 14. Each list position first goes through
 * getRealPosition, so on a device without a vibrator the vibrate row is dropped and every later
 * row shifts up by one. getView fills recycled header or row views through the wrapper kept in
 * each view's tag. The vibrate checkbox reports toggles to the registered
 * AlarmEditListViewCheckboxOnCheckedChangeListener with the CHECKBOX_VIBRATE tag. Rows are built
 * from the alarm on every getView call, so edits to it show once the list is redrawn.
 */
package com.tallazo.android.sleep.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.model.Alarm.AlarmType;
import com.tallazo.android.sleep.model.Reminder;
import com.tallazo.android.sleep.utilility.VibratorUtil;
import com.tallazo.android.sleep.widget.wrapper.TableHeaderWrapper;
import com.tallazo.android.sleep.widget.wrapper.TableRowWrapper;

import java.text.DateFormat;

public class AlarmEditListViewAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Tag set on the vibrate checkbox and handed to the listener, so a receiver compares against
	 * this value to tell which setting changed.
	 */
	public static final String CHECKBOX_VIBRATE = "vibrate";
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_ROW = 1;
	private Activity activity;
	private Alarm alarm;
	private AlarmEditListViewCheckboxOnCheckedChangeListener onCheckedChangeListener;
	private LayoutInflater layoutInflater;
	/**
	 * Follows the user's 12- or 24-hour setting through android.text.format.DateFormat; used only
	 * for the alarm time row.
	 */
	private DateFormat timeFormat;
	private Resources resources;
	/**
	 * Fixed at construction, so getCount and the position mapping stay the same for this adapter's
	 * lifetime.
	 */
	private boolean hasVibrator;
	
	public AlarmEditListViewAdapter(Activity activity, Alarm alarm) {
		super();
		this.activity = activity;
		this.alarm = alarm;

		layoutInflater = this.activity.getLayoutInflater();
		timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
		resources = activity.getResources();
		Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		hasVibrator = VibratorUtil.hasVibrator(vibrator);
	}

	/**
	 * Maps a list position to a row index, skipping the vibrate row
	 * when the device has no vibrator.
	 */
	public int getRealPosition(int position) {
		// Example without a vibrator: list position 6 stays 6 (snooze), position 7 becomes real 8
		// (sounds header), and the last position, 13, becomes 14 (wakeup reminder).
		if (!hasVibrator && position >= 7) {
			return position+1;
		} else {
			return position;
		}
	}
	
	public void setOnCheckedChangeListener(AlarmEditListViewCheckboxOnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}
	
	/**
	 * Real positions run 0 to 14: four headers (0, 3, 8, 12) and eleven rows. Without a vibrator
	 * the vibrate row at 7 is left out, giving 14.
	 */
	public int getCount() {
		if (hasVibrator) {
			return 15;
		} else {
			return 14;
		}
	}
	
	/**
	 * Two view types keep ListView from handing a header view to a row position or the reverse,
	 * and the tag casts in getView rely on that.
	 */
	public int getViewTypeCount() {
		return 2;
	}
	
	public int getItemViewType(int position) {
		int realPosition = getRealPosition(position);
		return isHeader(realPosition) ? VIEW_TYPE_HEADER:VIEW_TYPE_ROW;
	}
	
	/**
	 * Headers are never clickable, and for a Nap the repeat row (real 5) is still shown but
	 * disabled.
	 */
	public boolean isEnabled(int position) {
		int realPosition = getRealPosition(position);
		return !isHeader(realPosition) && 
				 !(alarm.getAlarmType() == AlarmType.Nap && realPosition == 5);
	}
	
	/**
	 * Every position returns the same Alarm, so callers tell rows apart by position, not by item.
	 */
	public Object getItem(int position) {
		return alarm;
	}
	
	/**
	 * The ID is the list position, not the real position, so it shifts when the vibrate row is
	 * hidden.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// All branching below uses realPosition. Using position directly would mislabel every row
		// after the vibrate row on devices without a vibrator.
		int realPosition = getRealPosition(position);
		
		if (isHeader(realPosition)) {
			TableHeaderWrapper wrapper = null;
			View row = convertView;
			// A new header view gets a wrapper stored as its tag, so a recycled view reuses that
			// wrapper instead of building another.
			if (row == null) {
				row = layoutInflater.inflate(R.layout.table_row_header, parent, false);
				wrapper = new TableHeaderWrapper(row);
				row.setTag(wrapper);
				
			} else {
				wrapper = (TableHeaderWrapper)row.getTag();
			}
			
			int headerTextResId;
			if (realPosition == 0) {
				headerTextResId = R.string.alarm_edit_header_general;
			} else if (realPosition == 3) {
				headerTextResId = R.string.alarm_edit_header_settings;
			} else if (realPosition == 8) {
				headerTextResId = R.string.alarm_edit_header_bedtime_and_wakeup_sounds;
			} else {
				headerTextResId = R.string.alarm_edit_header_reminders;
			}
			wrapper.getHeaderTextView().setText(headerTextResId);
			
			return row;
		} else {
			View row = convertView;
			TableRowWrapper wrapper = null;
			if(row == null)
	        {
	            row = layoutInflater.inflate(R.layout.table_row, parent, false);
	            wrapper = new TableRowWrapper(row);
	            row.setTag(wrapper);
	        }
	        else
	        {
	            wrapper = (TableRowWrapper)row.getTag();
	        }
			
			// Every row branch sets the visibility of its labels, accessory and checkbox, because
			// a recycled view keeps whatever the previous row left on it.
			if (realPosition == 1) { // Type
				wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_type);
				wrapper.setSecondaryLabelVisibility(true);
        		if (alarm.getAlarmType() == AlarmType.Nap) {
        			wrapper.getSecondaryLabel().setText(R.string.alarm_edit_label_type_nap);
        		} else {
        			wrapper.getSecondaryLabel().setText(R.string.alarm_edit_label_type_alarm);
        		}
        		wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
        		wrapper.setAccessoryIndicatorVisibility(true);
        		wrapper.setCheckboxVisibility(false);

			} else if (realPosition == 2) { // Name
				wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_name);
				wrapper.setSecondaryLabelVisibility(true);
        		wrapper.getSecondaryLabel().setText(alarm.getName());
        		wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
        		wrapper.setAccessoryIndicatorVisibility(true);
        		wrapper.setCheckboxVisibility(false);

			} else if (realPosition == 4) { // Time
				// Alarm type shows the clock time in the user's time format. A Nap shows its
				// length instead: getMinute() of 20 gives 20, a space, then the plural form of
				// minutes chosen for 20.
				if (alarm.getAlarmType() == AlarmType.Alarm) {
					wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_alarm_time);
					wrapper.getSecondaryLabel().setText(timeFormat.format(alarm.getAlarmTimeDate()));
				} else {
					wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_nap_time);
					wrapper.getSecondaryLabel().setText(Integer.toString(alarm.getMinute()) + " " + 
							activity.getResources().getQuantityString(R.plurals.plural_minutes, alarm.getMinute()));
				}
				wrapper.setSecondaryLabelVisibility(true);
        		wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
        		wrapper.setAccessoryIndicatorVisibility(true);
        		wrapper.setCheckboxVisibility(false);

			} else if (realPosition == 5) { // Repeat
				wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_repeat);
				wrapper.setSecondaryLabelVisibility(true);
        		wrapper.getSecondaryLabel().setText(alarm.getRepeatOptionsText(activity.getResources()));
        		wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
        		wrapper.setAccessoryIndicatorVisibility(true);
        		wrapper.setCheckboxVisibility(false);

			} else if (realPosition == 6) { // Snooze
				wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_snooze_time);
				wrapper.setSecondaryLabelVisibility(true);
        		wrapper.getSecondaryLabel().setText(Integer.toString(alarm.getSnoozeMinutes()) + " " + 
        				resources.getQuantityString(R.plurals.plural_minutes, alarm.getSnoozeMinutes()));
        		wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
        		wrapper.setAccessoryIndicatorVisibility(true);
        		wrapper.setCheckboxVisibility(false);

			} else if (realPosition == 7) { // Vibrate
				wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_vibrate);
				wrapper.setCheckboxVisibility(true);
        		wrapper.getCheckbox().setChecked(alarm.isVibrate());
        		// The adapter itself listens on the checkbox and the tag identifies it, so
        		// onCheckedChanged can forward the toggle with CHECKBOX_VIBRATE.
        		wrapper.getCheckbox().setOnCheckedChangeListener(this);
        		wrapper.getCheckbox().setTag(CHECKBOX_VIBRATE);
        		wrapper.setSecondaryLabelVisibility(false);
        		wrapper.setAccessoryIndicatorVisibility(false);

			} else if (realPosition == 9) {	// Bedtime Sound
				wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_sleep_to);
				wrapper.setSecondaryLabelVisibility(true);
        		wrapper.getSecondaryLabel().setText(alarm.getBedtimeSource().getName());
        		wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
        		wrapper.setAccessoryIndicatorVisibility(true);
        		wrapper.setCheckboxVisibility(false);

			} else if (realPosition == 10) {	// Bedtime Timer
				wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_sleep_timer);
				wrapper.setSecondaryLabelVisibility(true);
				int duration = alarm.getSleepTimerDuration();
				// A duration of 0 shows the off text instead of a minute count.
				if (duration == 0) {
					wrapper.getSecondaryLabel().setText(R.string.alarm_edit_dialog_sleep_timer_off);
				} else {
					wrapper.getSecondaryLabel().setText(Integer.toString(duration) + 
							" " + resources.getQuantityString(R.plurals.plural_minutes, duration));
				}
				wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
        		wrapper.setAccessoryIndicatorVisibility(true);
        		wrapper.setCheckboxVisibility(false);

			} else if (realPosition == 11) { // Wakeup Sound
				wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_wake_to);
				wrapper.setSecondaryLabelVisibility(true);
        		wrapper.getSecondaryLabel().setText(alarm.getWakeupSource().getName());
        		wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
        		wrapper.setAccessoryIndicatorVisibility(true);
        		wrapper.setCheckboxVisibility(false);

			} else if (realPosition == 13) {
				wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_bedtime_reminder);
				wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_arrow);
				wrapper.setAccessoryIndicatorVisibility(true);
				// With no reminder set, the body line is hidden rather than left showing text from
				// a recycled view.
				Reminder reminder = alarm.getBedtimeReminder();
				if (reminder != null) {
					wrapper.setSecondaryLabelVisibility(true);
					wrapper.getSecondaryLabel().setText(reminder.getBody());
				} else {
					wrapper.setSecondaryLabelVisibility(false);
				}
				wrapper.setCheckboxVisibility(false);

			} else if (realPosition == 14) {
				wrapper.getPrimaryLabel().setText(R.string.alarm_edit_label_wakeup_reminder);
				wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_arrow);
				wrapper.setAccessoryIndicatorVisibility(true);
				Reminder reminder = alarm.getWakeupReminder();
				if (reminder != null) {
					wrapper.setSecondaryLabelVisibility(true);
					wrapper.getSecondaryLabel().setText(reminder.getBody());
				} else {
					wrapper.setSecondaryLabelVisibility(false);
				}
				wrapper.setCheckboxVisibility(false);

			}
			
			return row;
		}
	}
	
	/**
	 * Real positions of headers. getItemViewType, isEnabled and getView all depend on this list,
	 * so moving a header means renumbering the row branches in getView too.
	 */
	private boolean isHeader(int pos) {
		return pos == 0 || pos == 3 || pos == 8 || pos == 12 || pos == 15;
	}

	/**
	 * Does nothing without a listener. A tag that is not a String makes the cast throw, and that
	 * toggle is dropped silently; a null tag is forwarded as null.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (onCheckedChangeListener != null) {
			try {
				String tag = (String)buttonView.getTag();
				onCheckedChangeListener.onCheckedChanged(tag, isChecked);			
			} catch (ClassCastException e) {}
		}
	}
	
	/**
	 * Receives the checkbox tag, such as CHECKBOX_VIBRATE, and its new checked state.
	 */
	public interface AlarmEditListViewCheckboxOnCheckedChangeListener {
		public void onCheckedChanged(String tag, boolean isChecked);
	}
}
