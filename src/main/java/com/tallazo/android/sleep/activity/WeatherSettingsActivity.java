/*
 * Shows the weather settings: a checkbox that turns weather display on or off, and a row that
 * opens a single-choice dialog for units. Both write to the shared preferences object and commit
 * at once. The units label is read from the stored metric flag, which maps to index 1 of the
 * weather_units array and otherwise to index 0; the dialog uses the same mapping for its checked
 * item and for saving.
 */
package com.tallazo.android.sleep.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tallazo.android.sleep.R;

public class WeatherSettingsActivity extends BaseActivity {

	private static final int DIALOG_WEATHER_UNITS = 100;

	private CheckBox weatherOnOffCheckbox;
	private TextView unitsTextView;
	private View unitsRow;

	private String[] weatherUnits;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.weather_settings);
		
		super.onCreate(savedInstanceState);  // Must go after setContentView
		
		setBarTitle(R.string.weather_settings_bar_title);
		
		unitsTextView = (TextView) findViewById(R.id.weather_units_secondary_label);

		weatherUnits = getResources().getStringArray(R.array.weather_units);

		updateWeatherUnitsTextView();

		weatherOnOffCheckbox = (CheckBox) findViewById(R.id.weather_settings_on_off_checkbox);
		weatherOnOffCheckbox.setChecked(preferences.getWeatherDisplayIsEnabled());
		weatherOnOffCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is committed right away rather than when the screen is left.
				preferences.setWeatherDisplayIsEnabled(isChecked);
				preferences.commit();
			}
		});

		unitsRow = findViewById(R.id.weather_units_row);
		unitsRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// bring up the units select dialog
				showDialog(DIALOG_WEATHER_UNITS);
			}
		});
	}

	private void updateWeatherUnitsTextView() {
		int unitsIndex = preferences.getWeatherDisplayIsMetric() ? 1 : 0;
		unitsTextView.setText(weatherUnits[unitsIndex]);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog dialog = null;

		if (id == DIALOG_WEATHER_UNITS) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Read only when the dialog is first built; this dialog is never removed, so later
			// showDialog calls reuse the built instance.
			int selected = preferences.getWeatherDisplayIsMetric() ? 1 : 0;

			builder.setSingleChoiceItems(R.array.weather_units, selected, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// Clearing comes before the new flag is set, so the chosen units survive the
					// clear and are what commit writes.
					preferences.clearWeatherPreferences();

					boolean isMetric = item == 1;
					preferences.setWeatherDisplayIsMetric(isMetric);
					preferences.commit();

					// Refreshes the label at once so the row shows the units just chosen.
					updateWeatherUnitsTextView();

					dialog.dismiss();
				}
			});

			dialog = builder.create();
		} else
			dialog = super.onCreateDialog(id);

		return dialog;
	}
}
