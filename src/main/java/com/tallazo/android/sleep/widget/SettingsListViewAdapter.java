/*
 * Supplies a fixed list of ten settings rows to a list view, building each row from one recycled
 * row layout and its TableRowWrapper holder, then setting that row's label text, accessory icon
 * and visible parts by position. Only position 7 shows a checkbox; its checked state mirrors
 * whether the stored alarm stream is AudioManager.STREAM_ALARM. Toggles of that checkbox pass
 * through this adapter's onCheckedChanged to the single listener registered with
 * setOnCheckedChangeListener, tagged with ALARM_STREAM_CHECKBOX_TAG. The buildingView flag is
 * raised for the duration of getView, so checkbox changes made while binding a row are not
 * reported as user changes.
 */
package com.tallazo.android.sleep.widget;

import android.app.Activity;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.utilility.Preferences;
import com.tallazo.android.sleep.widget.wrapper.TableRowWrapper;

public class SettingsListViewAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Tag placed on the alarm-stream checkbox and handed to the listener as the first argument of
	 * onCheckChanged, so callers can tell which checkbox changed.
	 */
	public static final String ALARM_STREAM_CHECKBOX_TAG = "alarm_stream";

	private Preferences preferences;
	private LayoutInflater layoutInflater;
	private Activity activity;

	/**
	 * True only while getView is configuring a row, and onCheckedChanged ignores events raised
	 * then; getView clears it again before returning.
	 */
	boolean buildingView = false;
	private SettingsListViewCheckboxOnCheckedChangeListener onCheckedChangeListener;

	/**
	 * Callback for checkbox toggles; it receives the checkbox's String tag, the checkbox itself
	 * and the new state.
	 */
	public interface SettingsListViewCheckboxOnCheckedChangeListener {
		void onCheckChanged(String tag, CompoundButton checkbox, boolean checked);
	}

	/**
	 * Only one listener is held: a later call replaces the earlier one, and passing null stops
	 * notifications.
	 */
	public void setOnCheckedChangeListener(
			SettingsListViewCheckboxOnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	public SettingsListViewAdapter(Activity activity, Preferences preferences) {
		super();
		this.activity = activity;
		this.preferences = preferences;
		// Inflater taken from the activity once and used in getView to create rows when no
		// recycled view is supplied.
		this.layoutInflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// Must match the position branches in getView (0 through 9); a position outside them would
		// keep whatever content a recycled view last held.
		return 10;
	}

	@Override
	public int getViewTypeCount() {
		// All rows share one layout, so any recycled view can be reconfigured for any position.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Every position returns the same Preferences object; the rows have no separate item
		// objects.
		return preferences;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		buildingView = true;
		View view = convertView;
		TableRowWrapper wrapper;
		// A new view gets a TableRowWrapper stored as its tag, and a recycled view reuses that
		// tag. Each branch below sets every visibility explicitly because a recycled row may come
		// from another position, such as the checkbox row.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.table_row, parent, false);
			wrapper = new TableRowWrapper(view);
			view.setTag(wrapper);
		} else {
			wrapper = (TableRowWrapper) view.getTag();
		}

		if (position == 0) {
			wrapper.getPrimaryLabel().setText(R.string.settings_weather_row);
			wrapper.setSecondaryLabelVisibility(false);
			wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_arrow);
			wrapper.setAccessoryIndicatorVisibility(true);
			wrapper.setCheckboxVisibility(false);
		}

		else if (position == 1) {
			wrapper.getPrimaryLabel().setText(
					R.string.settings_home_screen_background);
			wrapper.setSecondaryLabelVisibility(false);
			wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
			wrapper.setAccessoryIndicatorVisibility(true);
			wrapper.setCheckboxVisibility(false);
		}

		else if (position == 2) {
			wrapper.getPrimaryLabel().setText(R.string.settings_reminder_row);
			wrapper.setSecondaryLabelVisibility(false);
			wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_arrow);
			wrapper.setAccessoryIndicatorVisibility(true);
			wrapper.setCheckboxVisibility(false);
		}

		else if (position == 3) {
			wrapper.getPrimaryLabel().setText(R.string.settings_gentle_wake);
			wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);

			String[] durations = activity
					.getResources()
					.getStringArray(R.array.settings_gentle_wake_duration_choices);
			// The stored duration is used directly as an index into the choices array, e.g. a
			// stored value of 2 shows the third entry.
			int duration = preferences.getGentleWakeDuration();
			wrapper.getSecondaryLabel().setText(durations[duration]);

			wrapper.setCheckboxVisibility(false);
			wrapper.setSecondaryLabelVisibility(true);
			wrapper.setAccessoryIndicatorVisibility(true);
		}

		else if (position == 4) {
			wrapper.getPrimaryLabel().setText(R.string.settings_sleep_volume_row);
			wrapper.setSecondaryLabelVisibility(false);
			wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
			wrapper.setAccessoryIndicatorVisibility(true);
			wrapper.setCheckboxVisibility(false);
		}

		else if (position == 5) {
			wrapper.getPrimaryLabel().setText(R.string.settings_wake_volume_row);
			wrapper.setSecondaryLabelVisibility(false);
			wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
			wrapper.setAccessoryIndicatorVisibility(true);
			wrapper.setCheckboxVisibility(false);
		}

		else if (position == 6) {
			wrapper.getPrimaryLabel().setText(R.string.settings_bedtime_dimmer);
			wrapper.setSecondaryLabelVisibility(false);
			wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
			wrapper.setAccessoryIndicatorVisibility(true);
			wrapper.setCheckboxVisibility(false);
		}

		else if (position == 7) {
			// The listener is cleared before setChecked, so restoring the stored state on a
			// recycled checkbox does not fire a change event.
			wrapper.getCheckbox().setOnCheckedChangeListener(null);

			wrapper.getPrimaryLabel().setText(
					R.string.settings_alarm_stream_title);
			wrapper.getSecondaryLabel().setText(
					R.string.settings_alarm_stream_message);
			wrapper.setSecondaryLabelVisibility(true);
			wrapper.setCheckboxVisibility(true);
			// Checked exactly when the stored stream equals AudioManager.STREAM_ALARM; any other
			// stored stream shows as unchecked.
			wrapper.getCheckbox().setChecked(
					preferences.getAlarmStream() == AudioManager.STREAM_ALARM);
			wrapper.getCheckbox().setTag(ALARM_STREAM_CHECKBOX_TAG);
			// The adapter itself is attached, so user toggles go through onCheckedChanged and its
			// buildingView check.
			wrapper.getCheckbox().setOnCheckedChangeListener(this);
			wrapper.setAccessoryIndicatorVisibility(false);
		}

		else if (position == 8) {
			wrapper.getPrimaryLabel().setText(R.string.settings_clear_stats);
			wrapper.setSecondaryLabelVisibility(false);
			wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_menu_default);
			wrapper.setAccessoryIndicatorVisibility(true);
			wrapper.setCheckboxVisibility(false);
		}

		else if (position == 9) {
			wrapper.getPrimaryLabel().setText(R.string.settings_about);
			wrapper.setSecondaryLabelVisibility(false);
			wrapper.setAccessoryIndicatorType(R.drawable.row_accessory_arrow);
			wrapper.setAccessoryIndicatorVisibility(true);
			wrapper.setCheckboxVisibility(false);
		}

		// Cleared before returning so that later user toggles are forwarded.
		buildingView = false;
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Events are dropped when no listener is set or while a row is being built. A tag that is
		// not a String makes the cast throw ClassCastException, which is caught, so that event is
		// not forwarded.
		if (onCheckedChangeListener != null && !buildingView)
			try {
				String tag = (String) buttonView.getTag();
				onCheckedChangeListener.onCheckChanged(tag, buttonView, isChecked);
			} catch (ClassCastException cce) {
				// silently fail
			}

	}

}
