/*
 * Shows today's date and the current weather read from Preferences, and redraws them when the
 * WEATHER_UPDATED broadcast arrives. onCreate creates the Preferences, and onCreateView finds the
 * views, registers the receiver and binds once. onDestroy unregisters the receiver.
 * bindToPreferences does both the first bind and the redraw for each broadcast.
 */
package com.tallazo.android.sleep.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.utilility.Preferences;

import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class WeatherFragmentCurrent extends Fragment {

	private Preferences preferences;
	private BroadcastReceiver weatherUpdatedBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.tallazo.android.sleep.weather.WEATHER_UPDATED".equals(action)) {
				bindToPreferences();
			}
		}
	};
	
	 private ProgressBar spinner;
	 private TextView txtDate;
	 private TextView txtCity;
	 private TextView txtTempCurrent;
	 private TextView txtTempHigh;
	 private TextView txtTempLow;
	 private ImageView imgCurrentWeather;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before onCreateView, which binds at once and reads it.
		preferences = new Preferences(getActivity());
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.weather_currentconditions, container, false);
		
		spinner = ((ProgressBar)view.findViewById(R.id.spinner));	
		txtDate = ((TextView)view.findViewById(R.id.txtDate));
		txtCity = ((TextView)view.findViewById(R.id.txtCity));
		txtTempCurrent = ((TextView)view.findViewById(R.id.txtTemperature));
		
		txtTempHigh = ((TextView)view.findViewById(R.id.txtTemperatureHigh));
		txtTempLow = ((TextView)view.findViewById(R.id.txtTemperatureLow));
		imgCurrentWeather = ((ImageView)view.findViewById(R.id.imgCurrentWeather));
		
		getActivity().registerReceiver(weatherUpdatedBroadcastReceiver, new IntentFilter("com.tallazo.android.sleep.weather.WEATHER_UPDATED"));
		bindToPreferences();
		return view;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(weatherUpdatedBroadcastReceiver);
		super.onDestroy();
	}
	
	public void bindToPreferences() {
		
		// Does nothing until onCreateView has found the views, because txtDate is null before
		// then.
		if (txtDate != null) {
			Date curDate = new Date();
			// Date.getMonth() is zero-based, the same as the short month names array; a 14 March
			// date in an English locale gives "Mar 14".
			String[] monthNames = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
			String strDate = monthNames[curDate.getMonth()] + " " + Integer.toString(curDate.getDate()); 
			txtDate.setText(strDate);
			
			String city = preferences.getWeatherCity();
			
			// No stored city is taken to mean the weather has not loaded yet, so the spinner
			// replaces the icon.
			if (city == null) {		
				imgCurrentWeather.setVisibility(View.INVISIBLE);
				spinner.setVisibility(View.VISIBLE);
			} else {
				imgCurrentWeather.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.INVISIBLE);
				txtCity.setText(city);
				
				// Longer readings get smaller text: "72°" has three characters and stays at 40,
				// while "-12°" has four and drops to 30.
				float textSize = preferences.getWeatherTempCurrent().length() > 3 ? 30f : 40f;
				
				txtTempCurrent.setTextSize(textSize);
				txtTempCurrent.setText(preferences.getWeatherTempCurrent());
				txtTempHigh.setText(preferences.getWeatherTempHigh());
				txtTempLow.setText(preferences.getWeatherTempLow());
				imgCurrentWeather.setImageResource(preferences.getWeatherIconIdCurrent());
			}
		}
	}
}
