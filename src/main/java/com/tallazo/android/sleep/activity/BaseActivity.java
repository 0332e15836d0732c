/*
 * Shared base for the app's screens. onCreate wraps the preferences and registers a listener that
 * forwards every change to handlePrefChanged until onDestroy removes it. If the subclass's layout
 * has a button bar, onCreate then wires each bar button to its screen and the account button to
 * login, registration or editing. Everything else is a helper that subclasses call as needed:
 * window brightness, keyboard, and screen-size arithmetic in pixels and dip for deciding what
 * fits.
 */
package com.tallazo.android.sleep.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.utilility.AnalyticsUtil;
import com.tallazo.android.sleep.utilility.Preferences;

/**
 * Base of the app's screens: the preferences, the title and button bar, brightness and screen
 * size helpers. Subclasses set their content view before calling onCreate here, so the bar views
 * are looked up in the content already set; a screen without a bar leaves them null.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Height of the button bar, and the height the clock needs above the weather panel.
	 */
	private static final int BUTTON_BAR_HEIGHT_IN_DIP = 60;
	private static final int ROOM_FOR_CLOCK_IN_DIP = 300;
	private static final int ROOM_FOR_WEATHER_IN_DIP = 100;

	/**
	 * The lowest brightness the dimmer sets, so that 0 does not blank the screen.
	 */
	private static final int MIN_BRIGHTNESS_PERCENT = 5;

	/**
	 * Set in onCreate, so it is null before super.onCreate has run.
	 */
	protected Preferences preferences;
	protected View buttonBar;
	protected TextView titleTextView;

	/**
	 * Kept in a field: the preferences hold their listeners only weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			handlePrefChanged(prefs, key);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = new Preferences(this);
		// Every preference change from here on reaches handlePrefChanged, until onDestroy
		// unregisters the same listener object.
		preferences.registerOnSharedPreferenceChangeListener(prefChangeListener);

		// Either lookup may give null when the layout has no bar; the buttons are wired only when
		// the bar exists.
		titleTextView = (TextView) findViewById(R.id.activity_title_label);
		buttonBar = findViewById(R.id.button_bar);
		if (buttonBar != null) {
			bindBarButton(R.id.button_bar_home, HomeActivity.class);
			bindBarButton(R.id.button_bar_alarms, AlarmListActivity.class);
			bindBarButton(R.id.button_bar_stats, StatsActivity.class);
			bindBarButton(R.id.button_bar_settings, SettingsActivity.class);
			bindAccountButton();
		}
	}

	@Override
	protected void onDestroy() {
		// Uses the preferences set in onCreate, so this relies on onCreate having run.
		preferences.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
		super.onDestroy();
	}

	/**
	 * The bar button of this screen is shown selected; the others open their screen.
	 */
	private void bindBarButton(int buttonId, final Class<? extends Activity> screen) {
		View button = buttonBar.findViewById(buttonId);
		// isInstance also matches subclasses of the target screen. A selected button gets no click
		// listener, so tapping the current screen's button does nothing.
		if (screen.isInstance(this)) {
			button.setSelected(true);
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap starts the target screen with a plain intent and no flags.
					startActivity(new Intent(BaseActivity.this, screen));
				}
			});
		}
	}

	/**
	 * The account button edits the account when logged in, else offers to log in or register.
	 */
	private void bindAccountButton() {
		View button = buttonBar.findViewById(R.id.button_bar_account);
		// On the account screen itself the button is only marked selected and gets no listener.
		if (this instanceof IHomeAccountActivity) {
			button.setSelected(true);
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked at tap time, so a login made after the bar was built counts.
				if (isHomeLoggedIn()) {
					openAccount(IHomeAccountActivity.EXTRA_MODE_EDIT);
					return;
				}
				// The choices are in mode order: log in (0), register (1).
				CharSequence[] choices = { getString(R.string.account_button_login), getString(R.string.account_button_register) };
				new AlertDialog.Builder(BaseActivity.this).setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openAccount(which);
					}
				}).show();
			}
		});
	}

	private void openAccount(int mode) {
		// The mode extra tells the account screen what to open: edit, or the login and register
		// indexes from the dialog.
		startActivity(new Intent(this, IHomeAccountActivity.class).putExtra(IHomeAccountActivity.EXTRA_MODE_KEY, mode));
	}

	/**
	 * Called when any stored preference changes. Screens override it to follow a setting.
	 */
	protected void handlePrefChanged(SharedPreferences prefs, String key) {
	}

	protected void setBarTitle(int resId) {
		// titleTextView is found only when the layout has activity_title_label, so call the two
		// setBarTitle methods only from such screens.
		titleTextView.setText(resId);
	}

	protected void setBarTitle(String title) {
		titleTextView.setText(title);
	}

	/**
	 * Logged in to the account when an access token is stored.
	 */
	protected boolean isHomeLoggedIn() {
		// Only the presence of a stored token counts here.
		return preferences.getIHomeAccessToken() != null;
	}

	protected void trackEvent(String category, String action) {
		AnalyticsUtil.getInstance(this).trackEvent(category, action);
	}

	/**
	 * Dims the window to the bedtime dimmer setting.
	 */
	protected void dimScreen() {
		dimScreen(preferences.getBedtimeDimmer());
	}

	/**
	 * Sets the window brightness, from 0 to 100 percent.
	 */
	protected void dimScreen(int percent) {
		// Example: 40 gives 0.4, while 0 or 3 are raised to 5 and give 0.05.
		setWindowBrightness(Math.max(percent, MIN_BRIGHTNESS_PERCENT) / 100f);
	}

	/**
	 * Gives the window back the system's brightness.
	 */
	protected void resetBrightness() {
		// BRIGHTNESS_OVERRIDE_NONE is a negative value that lets the system setting apply again.
		setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	private void setWindowBrightness(float brightness) {
		// The attributes are changed and then set back, because setting them is what makes the
		// window apply the new brightness.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = brightness;
		getWindow().setAttributes(layoutParams);
	}

	protected void hideKeyboard() {
		View focus = getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (focus != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	protected boolean getIsDisplaySmall() {
		// The mask keeps only the size bits of screenLayout; only SMALL counts, not NORMAL or
		// larger.
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	protected int getPixelsForDip(int dip) {
		// Adding 0.5 rounds to the nearest pixel. Example: 60 dip at density 1.5 gives 90.5, cut
		// to 90; at density 1.33 it gives 80.3, cut to 80.
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}

	protected int getScreenWidthInPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	protected int getScreenHeightInPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	protected int getScreenWidthInDip() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Truncated, not rounded: 720 px at density 1.5 gives 480 dip.
		return (int) (metrics.widthPixels / metrics.density);
	}

	protected int getScreenHeightInDip() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (int) (metrics.heightPixels / metrics.density);
	}

	/**
	 * Whether the button bar fits under the clock.
	 */
	protected boolean getRoomToShowButtonBar() {
		// Needs 360 dip of height. Example: a 480 px high screen at density 1.5 is 320 dip high,
		// so the bar is left out.
		return getScreenHeightInDip() >= ROOM_FOR_CLOCK_IN_DIP + BUTTON_BAR_HEIGHT_IN_DIP;
	}

	/**
	 * Whether the weather panel fits beside the clock: below it, or next to it on a wide screen.
	 */
	protected boolean getRoomToShowWeather(boolean buttonBarShown) {
		// Example: 640 dip high with the bar leaves 580, above the 400 needed; a screen 320 dip
		// high but 600 dip wide passes on width alone.
		int height = getScreenHeightInDip() - (buttonBarShown ? BUTTON_BAR_HEIGHT_IN_DIP : 0);
		return height >= ROOM_FOR_CLOCK_IN_DIP + ROOM_FOR_WEATHER_IN_DIP
				|| getScreenWidthInDip() >= 2 * ROOM_FOR_CLOCK_IN_DIP;
	}

	/**
	 * Lets go of the drawables and listeners of a view tree, so that a destroyed screen does not
	 * keep its bitmaps alive.
	 */
	protected static void unbindReferences(Activity activity, View view) {
		if (view == null) {
			return;
		}
		// Clearing the callback stops the drawable from keeping its view alive.
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindReferences(activity, group.getChildAt(i));
			}
			// AdapterView does not support removeAllViews, so its children are only unbound and
			// left in place.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		} else {
			// Only leaf views lose their click listener; groups keep theirs.
			view.setOnClickListener(null);
		}
	}
}
