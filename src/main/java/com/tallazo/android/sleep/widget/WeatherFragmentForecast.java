/*
 * Shows up to six forecast slots, each with an icon, a time and a temperature read from
 * Preferences, and redraws them when the WEATHER_UPDATED broadcast arrives. onCreateView finds the
 * eighteen views, gathers them into three arrays indexed by slot, registers the receiver and binds
 * once. onDestroy unregisters the receiver. bindToPreferences fills slot i from entry i of the
 * stored icons, times and temperatures.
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
import android.widget.TextView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.utilility.Preferences;

import java.util.ArrayList;

public class WeatherFragmentForecast extends Fragment {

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
	
	/**
	 * Slot i of each array holds the views of the i-th forecast column; all three stay null until
	 * onCreateView builds them.
	 */
	private TextView[] textViewsTime;
	private TextView[] textViewsTemp;
	private ImageView[] imageViewsIcon;
	private TextView txtTime1;
	private TextView txtTemp1;
	private ImageView imgIcon1;
	private TextView txtTime2;
	private TextView txtTemp2;
	private ImageView imgIcon2;
	private TextView txtTime3;
	private TextView txtTemp3;
	private ImageView imgIcon3;
	private TextView txtTime4;
	private TextView txtTemp4;
	private ImageView imgIcon4;
	private TextView txtTime5;
	private TextView txtTemp5;
	private ImageView imgIcon5;
	private TextView txtTime6;
	private TextView txtTemp6;
	private ImageView imgIcon6;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before onCreateView, whose first bind reads it.
		preferences = new Preferences(getActivity());		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weather_forecast, container, false);

		txtTime1 = ((TextView)view.findViewById(R.id.txtTime1));
		txtTemp1 = ((TextView)view.findViewById(R.id.txtTemp1));
		imgIcon1 = ((ImageView)view.findViewById(R.id.imgIcon1));
		txtTime2 = ((TextView)view.findViewById(R.id.txtTime2));
		txtTemp2 = ((TextView)view.findViewById(R.id.txtTemp2));
		imgIcon2 = ((ImageView)view.findViewById(R.id.imgIcon2));
		txtTime3 = ((TextView)view.findViewById(R.id.txtTime3));
		txtTemp3 = ((TextView)view.findViewById(R.id.txtTemp3));
		imgIcon3 = ((ImageView)view.findViewById(R.id.imgIcon3));
		txtTime4 = ((TextView)view.findViewById(R.id.txtTime4));
		txtTemp4 = ((TextView)view.findViewById(R.id.txtTemp4));
		imgIcon4 = ((ImageView)view.findViewById(R.id.imgIcon4));
		txtTime5 = ((TextView)view.findViewById(R.id.txtTime5));
		txtTemp5 = ((TextView)view.findViewById(R.id.txtTemp5));
		imgIcon5 = ((ImageView)view.findViewById(R.id.imgIcon5));
		txtTime6 = ((TextView)view.findViewById(R.id.txtTime6));
		txtTemp6 = ((TextView)view.findViewById(R.id.txtTemp6));
		imgIcon6 = ((ImageView)view.findViewById(R.id.imgIcon6));
		
		// Grouping the views lets bindToPreferences fill slots in a loop. The order 1 to 6 is the
		// order in which the stored forecast entries are shown.
		textViewsTime = new TextView[]{txtTime1, txtTime2, txtTime3, txtTime4, txtTime5, txtTime6};
		
		textViewsTemp = new TextView[]{ txtTemp1, txtTemp2, txtTemp3, txtTemp4, txtTemp5, txtTemp6};
		
		imageViewsIcon = new ImageView[]{ imgIcon1, imgIcon2, imgIcon3, imgIcon4, imgIcon5, imgIcon6};
		
		// Registered here and unregistered in onDestroy, so a broadcast calls bindToPreferences as
		// long as the fragment exists.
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
		
		// txtTemp1 is null until onCreateView has run, so this check keeps the loop from touching
		// unset arrays.
		if (txtTemp1 != null) {
			
			ArrayList<Integer> futureIcons = preferences.getWeatherIconsFuture();
			// No stored icons means no forecast yet, and the slots keep whatever they last showed
			// or the layout's defaults.
			if (futureIcons != null) {
				String[] futureTemps = preferences.getWeatherTempsFuture();
				String[] futureTimes = preferences.getWeatherTimesFuture();
				
				// Fills a slot for each stored icon, at most six. The temps and times must hold at
				// least as many entries, or indexing throws. Each icon entry is unboxed to an int,
				// so a null element also throws.
				for (int i=0; i < futureIcons.size(); i++) {
					imageViewsIcon[i].setImageResource(futureIcons.get(i));
					textViewsTime[i].setText(futureTimes[i]);
					textViewsTemp[i].setText(futureTemps[i]);
				}
			}
		}
	}
}
