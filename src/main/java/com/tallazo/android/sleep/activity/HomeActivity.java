/*
 * Runs the home screen of a bedtime and wake-up alarm clock. It shows the clock, the next alarm, a
 * sleep-timer countdown and a weather pager over a background image, and lets the user drag a
 * slider to switch between bedtime and wake-up. The slider's tag ("bedtime" or "wakeup") and the
 * stored bedtime-mode preference decide what a completed slide does; onCreate, onResume,
 * handleAlarm, slideWake and slideBedTime keep the two in step. An alarm id from the launching
 * intent, or one stored as active, is loaded into currentAlarm, and endWake later cancels,
 * snoozes, reschedules or deactivates that alarm. Broadcast receivers refresh the clock and the
 * sleep-timer display, and alarm queries and writes run in AsyncTasks whose results are applied on
 * the main thread.
 */
package com.tallazo.android.sleep.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.model.Reminder;
import com.tallazo.android.sleep.provider.AlarmProvider;
import com.tallazo.android.sleep.service.AlarmService;
import com.tallazo.android.sleep.service.SleepService;
import com.tallazo.android.sleep.utilility.AlarmWakeLock;
import com.tallazo.android.sleep.utilility.Log;
import com.tallazo.android.sleep.weather.api.GetCurrentConditionsTask;
import com.tallazo.android.sleep.widget.DotPageViewIndicator;
import com.tallazo.android.sleep.widget.HomeHelper;
import com.tallazo.android.sleep.widget.WeatherFragmentCurrent;
import com.tallazo.android.sleep.widget.WeatherFragmentForecast;
import com.tallazo.android.sleep.widget.WeatherPageAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.acra.ErrorReporter;

/**
 * Relies on inherited members it does not declare: preferences, buttonBar, the screen-size and dip
 * helpers, dimScreen, resetBrightness and trackEvent.
 */
public final class HomeActivity extends BaseActivity {
	private static final String TAG = "iHome:Home";

	/**
	 * Weather is fetched again once the last update is at least this many minutes old, three
	 * hours; see weatherIsStale.
	 */
	private static final int WEATHER_UPDATE_FREQ_IN_MINUTES = 180;

	/**
	 * Length in milliseconds of each haptic bump passed to Vibrator.vibrate.
	 */
	private static final int VIBRATE_TIME = 35;

	/**
	 * Width in dip given to the button and weather panels when the screen is wider than 200 dip;
	 * getPixelsForDip converts it for the density.
	 */
	private final int fallbackPanelWidth = 350;

	private View contentAreaGroup;
	private RelativeLayout buttonAreaGroup;
	private View nextAlarmLayout;
	private TextView timeTextView, amPmTextView, nextAlarmTimeTextView, timeUntilNextAlarmTextView;
	private TextView nextAlarmNameTextView;
	private View snoozeButtonLayout;
	private View sleepTimerRemainingGroup;
	private TextView sleepRemainTextView;
	private TextView snoozeButton;

	private TextView buttonSlider;
	private DateFormat timeDateFormat;
	private SimpleDateFormat amPmDateFormat;

	private DateFormat nextAlarmTimeFormat;

	/**
	 * Soonest upcoming alarm, set by updateNextAlarm; null hides the next-alarm layout and stops
	 * updateTimeUI from refreshing the countdown text.
	 */
	private Alarm nextAlarm;
	/**
	 * Alarm that is ringing or snoozed, loaded by handleAlarm; endWake uses it to reschedule, and
	 * takes null to mean a nap.
	 */
	private Alarm currentAlarm;

	private View weatherGroup;
	private ViewPager weatherPager;

	private WeatherPageAdapter pagerAdapter;
	private NotificationManager notificationManager;
	private Vibrator vibrator;
	private ImageView imgArrow;
	private ImageView imgBackground;
	/**
	 * Set only while setBackgroundWallpaper installs a new image and nulled right after, so
	 * onDestroy usually finds it null and relies on recycleImageViewBitmap.
	 */
	private WeakReference<Bitmap> bitmapBackground;
	private View homeScreenRoot;
	/**
	 * Kept so a fetch still running can be cancelled before a new one starts.
	 */
	private GetCurrentConditionsTask updateWeatherTask;

	private WeatherFragmentCurrent weatherFragmentCurrent;
	private WeatherFragmentForecast weatherFragmentForecast;
	/**
	 * Resource id of the background now shown. setBackgroundWallpaper replaces a -1 selection with
	 * a real id, so the first call always loads an image.
	 */
	private int lastBackgroundId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content is set ahead of super.onCreate, so the view tree already exists when the base
		// class's onCreate runs.
		setContentView(R.layout.home);
		super.onCreate(savedInstanceState);

		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		weatherGroup = findViewById(R.id.weather_group);
		weatherPager = (ViewPager) weatherGroup.findViewById(R.id.pagerWeather);
		imgArrow = (ImageView) findViewById(R.id.imgSlideArrow);	
		
		// One receiver handles both the sleep-timer tick and the sleep-timer end; onDestroy
		// unregisters it once.
		registerReceiver(sleepServiceBroadcastReceiver, new IntentFilter("sleep_service_broadcast_action"));
		registerReceiver(sleepServiceBroadcastReceiver, new IntentFilter("sleep_service_end_action"));

		// Also sets homeScreenRoot and imgBackground, which onDestroy later releases.
		setBackgroundWallpaper();

		contentAreaGroup = findViewById(R.id.content_area_group);
		contentAreaGroup.getWidth();

		snoozeButtonLayout = findViewById(R.id.snooze_layout);
		snoozeButton = (TextView)snoozeButtonLayout.findViewById(R.id.snooze_button);
		
		snoozeButton.setOnClickListener(snoozeButtonClickListener);

		nextAlarmLayout = findViewById(R.id.next_alarm_layout);
		nextAlarmTimeTextView = (TextView)nextAlarmLayout.findViewById(R.id.next_alarm_time_text_view);
		timeUntilNextAlarmTextView = (TextView)nextAlarmLayout.findViewById(R.id.time_until_next_alarm_text_view);
		nextAlarmNameTextView = (TextView)nextAlarmLayout.findViewById(R.id.next_alarm_name_text_view);

		buttonSlider = (TextView)findViewById(R.id.button_slider);
		buttonAreaGroup = (RelativeLayout) findViewById(R.id.button_area_group);

		// Lets the window show over the lock screen and turn the screen on, so an alarm can be
		// handled without unlocking first.
		setAutoUnlock(true);

		// The tag set below, not the label, is what sliderSlide reads to choose the action.
		boolean bedtimeMode = preferences.isBedtimeMode();
		if (!bedtimeMode) {
			// it's currently awake mode, we want to set off bedtime
			buttonSlider.setText(R.string.bedtime_button_slider_label);
			buttonSlider.setTag("bedtime");
		}
		else {
			// it's currently bedtime mode, we want to set off wakeup
			buttonSlider.setText(R.string.wakeup_button_slider_label);
			buttonSlider.setTag("wakeup");
		}
		
		// Must come after the buttonAreaGroup lookup above, because it resizes that group.
		bindToDisplayOrientation();

		timeTextView = (TextView) findViewById(R.id.time_text_view);
		amPmTextView = (TextView) findViewById(R.id.am_pm_text_view);
		// Must follow the amPmTextView lookup, since updateTimeFormats shows or hides that view.
		updateTimeFormats();

		// ACTION_TIME_TICK fires each minute and is only delivered to receivers registered in
		// code; the other three cover clock, zone and locale changes.
		registerReceiver(timeBroadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		registerReceiver(timeBroadcastReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
		registerReceiver(timeBroadcastReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
		registerReceiver(timeBroadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

		nextAlarmTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

		sleepTimerRemainingGroup = findViewById(R.id.sleep_timer_group);
		sleepRemainTextView = (TextView)sleepTimerRemainingGroup.findViewById(R.id.sleep_timer_remain);

		buttonSlider.setOnTouchListener(new ButtonSliderOnTouchListener());

		final Intent intent = getIntent();
		Log.d(TAG, intent.toString());
		// if this activity was started from the homescreen widget's buttons, then do the appropriate action
		if ("android.appwidget.action.APPWIDGET_BEDTIMEACTION".equals(intent.getAction())) {
			handleWidgetBedtime();
		} else if ("android.appwidget.action.APPWIDGET_WAKEUPACTION".equals(intent.getAction())) {
			handleWidgetWakeup();
		}

		// otherwise handle an active alarm, if there is one
		final long alarmId = intent.getLongExtra("intent.extra.alarm.id", -1L);
		if (alarmId != -1L) {
			preferences.setActiveAlarm(alarmId);
			preferences.commit();
			handleAlarm(alarmId);
		}
		else {
			final long activeAlarmId = preferences.getActiveAlarmId();
			if (activeAlarmId != -1L) {
				handleAlarm(activeAlarmId);
			}
		}
        
        // Builds the two weather pages; on failure it turns weather off rather than letting
        // onCreate fail.
        initialisePaging();
        
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		Log.d(TAG, "new intent: " + intent.toString());

		if ("android.appwidget.action.APPWIDGET_BEDTIMEACTION".equals(intent.getAction())) {
			handleWidgetBedtime();
		} else if ("android.appwidget.action.APPWIDGET_WAKEUPACTION".equals(intent.getAction())) {
			handleWidgetWakeup();
		}

		final long alarmId = intent.getLongExtra("intent.extra.alarm.id", -1L);
		Log.d(TAG, "alarm id: " + alarmId);
		if (alarmId != -1L) {
			preferences.setActiveAlarm(alarmId);
			preferences.commit();
			handleAlarm(alarmId);
		}

		updateNextAlarm();
		AlarmWakeLock.acquireCpuWakeLock(this);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Restores the clock, the slider state and the next alarm each time the activity returns,
		// since the widget or a service may have changed preferences while it was paused.
		updateTimeUI();
		setAutoUnlock(true);
		boolean bedtimeMode = preferences.isBedtimeMode();
		if (!bedtimeMode) { // we want to set off bedtime
			buttonSlider.setText(R.string.bedtime_button_slider_label);
			buttonSlider.setTag("bedtime");
		}
		else { // we want to set off wakeup
			buttonSlider.setText(R.string.wakeup_button_slider_label);
			buttonSlider.setTag("wakeup");
		}

		updateNextAlarm();

		// Small displays get a 70 sp clock and 10 dip of top padding.
		if (getIsDisplaySmall()) {
			timeTextView.setTextSize(70);
			timeTextView.setPadding(0, getPixelsForDip(10), 0, 0);
		}

		// Fetches only when the stored update time is stale.
		updateWeather();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		unregisterReceiver(sleepServiceBroadcastReceiver);
		unregisterReceiver(timeBroadcastReceiver);
		super.onDestroy();	
		unbindReferences(this, homeScreenRoot);
		if (bitmapBackground != null) bitmapBackground.get().recycle();
		bitmapBackground = null;
		System.gc();		
		recycleImageViewBitmap(imgBackground);
	}

	/**
	 * Puts the screen into the ringing state. Bedtime mode is forced on so the slider offers
	 * wake-up, the alarm row is loaded into currentAlarm, and the snooze button appears only when
	 * the row is found and active. The screen is brightened and slide_wakeup is broadcast whether
	 * or not the alarm was found.
	 */
	private void handleAlarm(final long alarmId) {
		Log.d(TAG, "handling alarm: " + alarmId);
		setAutoUnlock(true);

		// If the stored mode said awake, onResume would relabel the slider as bedtime while the
		// alarm rings.
		if (! preferences.isBedtimeMode()) {
			// force the bedtime state
			preferences.setBedtimeMode(true);
			preferences.commit();
		}

		final Uri alarmUri = AlarmProvider.getContentUri(alarmId);
		final Cursor cursor = getContentResolver().query(alarmUri, null, null, null, null);

		// Null when the provider has no row for this id; the checks below and endWake both handle
		// that.
		currentAlarm = AlarmProvider.singleAlarmFromCursor(cursor);
		cursor.close();

		if (currentAlarm != null && currentAlarm.isActive()) {
			Log.d(TAG, "handling alarm: " + currentAlarm.getName());

			// make sure the next step is wake up instead of bedtime
			buttonSlider.setText(R.string.wakeup_button_slider_label);
			buttonSlider.setTag("wakeup");
			snoozeButtonLayout.setVisibility(View.VISIBLE);
		}

		resetBrightness();// brighten the screen
		sendBroadcast(new Intent("com.tallazo.android.sleep.action.slide_wakeup"));
	}

	/**
	 * Snoozing keeps bedtime mode on: endWake(true) stops the ringing service and schedules a
	 * snooze for currentAlarm instead of ending the night.
	 */
	View.OnClickListener snoozeButtonClickListener = new View.OnClickListener() {    	
		@Override
		public void onClick(View v) {
			Log.d(TAG, "SNOOOZE button clicked");
			hapticFeedbackBump();
			sendBroadcast(new Intent("com.tallazo.android.sleep.stats.SNOOZE_ACTION"));
			trackEvent("snooze", "tap");
			dimScreen();
			endWake(true);
		}
	};

	/**
	 * Widget bedtime runs the same path as a bedtime slide, with its own stats broadcast and
	 * tracking label.
	 */
	private void handleWidgetBedtime() {
		slideBedTime();
		sendBroadcast(new Intent("com.tallazo.android.sleep.stats.BEDTIME_ACTION"));
		trackEvent("bedtime", "widget");
	}

	private void handleWidgetWakeup() {
		slideWake();
		sendBroadcast(new Intent("com.tallazo.android.sleep.stats.WAKEUP_ACTION"));
		trackEvent("wakeup", "widget");
	}

	/**
	 * Rebuilds the formatters from the system 12/24-hour setting: in 24-hour mode 7 pm reads
	 * "19:00" and the am/pm view is hidden, otherwise it reads "7:00" and the "a" pattern supplies
	 * the marker. It runs again on zone or locale changes because a SimpleDateFormat keeps the
	 * zone and locale it was built with.
	 */
	private void updateTimeFormats() {
		final boolean is24Hour = android.text.format.DateFormat.is24HourFormat(getApplicationContext());
		timeDateFormat = new SimpleDateFormat((is24Hour ? "H:mm" : "h:mm"));
		amPmTextView.setVisibility((is24Hour ? View.GONE : View.VISIBLE));
		amPmDateFormat = new SimpleDateFormat("a");
	}

	/**
	 * Runs on each minute tick, so the time-until-next-alarm text moves with the clock while
	 * nextAlarm is set.
	 */
	private void updateTimeUI() {
		final Date date = new Date();
		final String timeString = timeDateFormat.format(date);
		final String amPmString = amPmDateFormat.format(date);
		timeTextView.setText(timeString);
		amPmTextView.setText(amPmString);
		if (nextAlarm != null) {
			timeUntilNextAlarmTextView.setText(getString(R.string.time_until_next_alarm_prefix) + " " + nextAlarm.getNextAlarmOccurrence(getResources()));
		}
	}

	/*
	 * updates the next alarm text view
	 */
	private void updateNextAlarm() {
		// The provider lookup runs off the main thread; onPostExecute writes nextAlarm and the
		// views back on the main thread.
		new AsyncTask<Void, Void, Alarm>() {
			@Override
			protected Alarm doInBackground(final Void... params) {
				return HomeHelper.getNextAlarm(getApplicationContext());
			}

			@Override
			protected void onPostExecute(final Alarm result) {
				nextAlarm = result;
				if (nextAlarm != null) {
					nextAlarmLayout.setVisibility(View.VISIBLE);
					nextAlarmNameTextView.setText(nextAlarm.getName());
					nextAlarmTimeTextView.setText(nextAlarmTimeFormat.format(nextAlarm.getAlarmTimeDate()));
					timeUntilNextAlarmTextView.setText(getString(R.string.time_until_next_alarm_prefix) + " " + nextAlarm.getNextAlarmOccurrence(getResources()));
				}
				else {
					nextAlarmLayout.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	/**
	 * Rounds up to whole minutes, so the display shows at least 1 while any time remains: 61,000
	 * ms left gives ceil(1.017) = 2, and exactly 60,000 ms gives 1. An end time already past,
	 * including a missing extra read as 0, hides the group.
	 */
	private void updateSleepTimerDisplay(final long endTime) {
		final long now = System.currentTimeMillis();
		if (endTime >= now) {
			if (sleepTimerRemainingGroup.getVisibility() != View.VISIBLE)
				sleepTimerRemainingGroup.setVisibility(View.VISIBLE);
			final long timeLeft = endTime - now; // milliseconds
			final int timeLeftInMinutes = (int) Math.ceil((double) timeLeft / DateUtils.MINUTE_IN_MILLIS); // minutes
			sleepRemainTextView.setText(Integer.toString(timeLeftInMinutes));
		}
		else {            
			// hide the sleep timer ui
			sleepTimerRemainingGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Zone and locale changes rebuild the formats first; every action listed in onCreate then
	 * redraws the time.
	 */
	private BroadcastReceiver timeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
					Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				updateTimeFormats();
			}
			updateTimeUI();
		}
	};

	/**
	 * Shows the drag with short TranslateAnimations instead of moving the view, so the button's
	 * layout position stays at rest and lastX holds the offset it was last drawn at. A release
	 * counts as a slide only when that offset is close to the far end.
	 */
	private class ButtonSliderOnTouchListener implements View.OnTouchListener {
		/**
		 * Offset in pixels the button was last animated to.
		 */
		float lastX = 0f;
		/**
		 * Finger x inside the button at touch-down, subtracted so the button does not jump to put
		 * its left edge under the finger.
		 */
		float offset = 0f;
		/**
		 * Furthest offset allowed, worked out on the first touch, once the views have been
		 * measured; -1 means not yet known.
		 */
		int maxX = -1;
		TranslateAnimation animation = null;

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {

			if (maxX == -1) {
				final int widthGroup = buttonAreaGroup.getWidth();
				final int widthButton = buttonSlider.getWidth();

				// Example: a 480 px group and a 160 px button give 480 - 160 - 60 = 260, keeping
				// one eighth of the group as a right margin.
				maxX = widthGroup - widthButton - (widthGroup / 8);
			}

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Each gesture starts from rest: the animations do not set fillAfter, so the
				// button has snapped back by the next touch.
				lastX = 0f;
				offset = event.getX();
				v.setPressed(true);
				startArrowAnimation();
				break;

			case MotionEvent.ACTION_UP:
				// The threshold is six sevenths of maxX in integer maths: with maxX 260, lastX
				// must exceed 260 - 37 = 223.
				if (lastX > (maxX - (maxX / 7))) {
					// button fully slide
					sliderSlide();
				}
				v.setPressed(false);
				imgArrow.clearAnimation();
				break;

			case MotionEvent.ACTION_MOVE:

				final float fromX = lastX;
				// Clamped to the range 0 to maxX so the button cannot leave its track.
				float toX = event.getX() - offset;

				if (toX < 0f) {
					toX = 0f;
				}
				else if (toX > maxX) {
					toX = maxX;
				}

				// Runs from the previous offset to the new one; the view itself is never moved, so
				// this animation is all that shows the drag.
				animation = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, fromX,
						TranslateAnimation.ABSOLUTE, toX,
						TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.ABSOLUTE, 0f
						);

				animation.setDuration(200);

				// Vibrates once when the button first reaches the end and not again while it is
				// held there, because lastX then already equals maxX.
				if (lastX < toX && toX == maxX) {
					// vibrate
					hapticFeedbackBump();
				}
				lastX = toX;
				break;

			}

			// Only ACTION_MOVE creates an animation; it is started here once and then dropped.
			if (animation != null) {
				v.startAnimation(animation);
				animation = null;
				contentAreaGroup.invalidate();
			}

			// Returning true consumes the gesture, so this view keeps receiving its MOVE and UP
			// events.
			return true;
		}
	}

	/**
	 * The tag from the last mode change picks the action; any tag other than "wakeup" runs
	 * bedtime.
	 */
	private void sliderSlide() {
		Log.d(TAG, "button slid");
		if (buttonSlider.getTag().equals("wakeup")) {
			slideWake();
			sendBroadcast(new Intent("com.tallazo.android.sleep.stats.WAKEUP_ACTION"));
			trackEvent("wakeup", "slide");
		} else {
			slideBedTime();
			sendBroadcast(new Intent("com.tallazo.android.sleep.stats.BEDTIME_ACTION"));
			trackEvent("bedtime", "slide");
		}
	}

	/**
	 * Ends the night. The slider switches to offer bedtime, and endWake(false) stores awake mode,
	 * stops both services and settles currentAlarm. The broadcast names the action now offered, as
	 * slideBedTime and handleAlarm do with slide_wakeup.
	 */
	private void slideWake() {
		Log.d(TAG, "Sliding for wakeup");
		sendBroadcast(new Intent("com.tallazo.android.sleep.action.slide_bedtime"));

		buttonSlider.setText(R.string.bedtime_button_slider_label);
		buttonSlider.setTag("bedtime");

		resetBrightness();
		endWake(false);
		setAutoUnlock(true);
	}

	/**
	 * Shared by dismiss (snooze false) and snooze (true). Both hide the snooze and timer views,
	 * clear the active alarm, stop the ringing service, release the CPU lock and clear
	 * notifications; bedtime mode stays on only for snooze. Dismissing also stops the sleep
	 * service, refreshes the next alarm and shows the alarm's wake-up reminder, if any, without
	 * dimming.
	 */
	private void endWake(final boolean snooze) {
		Log.d(TAG, "Ending wake, snoozing? " + snooze);

		snoozeButtonLayout.setVisibility(View.GONE);
		sleepTimerRemainingGroup.setVisibility(View.GONE);

		// set the right preferences
		preferences.setBedtimeMode(snooze);
		preferences.remove("active_alarm");
		preferences.commit();

		Log.d(TAG, "stopping alarm service");
		stopService(new Intent(this, AlarmService.class));
		AlarmWakeLock.releaseCpuLock();
		Log.d(TAG, "cancelling notifications");
		notificationManager.cancelAll();

		if (!snooze) {
			Log.d(TAG, "stopping the sleep service");
			stopService(new Intent(this, SleepService.class));
			sendBroadcast(new Intent("com.tallazo.android.sleep.action.alarm_updated"));

			updateNextAlarm();

			Reminder wakeupReminder = null;
			if (currentAlarm != null)
				wakeupReminder = currentAlarm.getWakeupReminder();
			if (wakeupReminder != null) {
				showReminder(R.string.wakeup_reminder_alert_title, wakeupReminder.getBody(), false);
			}
		}

		if (currentAlarm != null) {
			// schedule and reset the alarm if it's active and needs to be scheduled
			// also unschedule it
			Log.d(TAG, "Ensureing any scheduled alarms are killed");
			// Any pending schedule is cancelled first, so each branch below starts with none
			// scheduled for this alarm.
			Alarm.cancelAlarm(currentAlarm, this);

			if (snooze) {
				Alarm.scheduleSnoozeAlarm(currentAlarm, this);
			}
			else if (!currentAlarm.getRepeatOptions().isEmpty() || !currentAlarm.isActive()) {
				Alarm.scheduleAlarm(currentAlarm, this);
			}
			else if (currentAlarm.isActive()) {
				// turn off the alarm
				// it does not repeat, so it only occurs once
				Log.d(TAG, "Deactivating alarm since it does not repeat");
				// The copy in memory changes at once; the provider row is updated off the main
				// thread.
				currentAlarm.setActive(false);

				final Uri alarmUri = AlarmProvider.getContentUri(currentAlarm.getAlarmId());
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(final Void... params) {
						final ContentValues cv = new ContentValues();
						cv.put("active", false);
						getContentResolver().update(alarmUri, cv, null, null);
						return null;
					}
				}.execute();
			}
		}
		else {
			// the active alarm is null, so this must have been a sleep nap
			// delete all active naps that were supposed to occur this day
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(final Void... params) {
					HomeHelper.cancelActiveNaps(getApplicationContext());
					return null;
				}
			}.execute();
		}

		if (!snooze) {
			// The alarm is dealt with, so a later wake-up without an alarm is taken for a nap's.
			currentAlarm = null;
		}
	}

	/**
	 * Starts the night. Of the alarms due in the next 24 hours, only those with bedtime options
	 * count: one is handled directly, several bring up a picker, and none just dims the screen.
	 */
	public void slideBedTime() {
		Log.d(TAG, "Sliding for bedtime");
		// Stored first: the widget reads it on the broadcast, and onResume when the widget starts us.
		preferences.setBedtimeMode(true);
		preferences.commit();
		sendBroadcast(new Intent("com.tallazo.android.sleep.action.slide_wakeup"));
		buttonSlider.setText(R.string.wakeup_button_slider_label);
		buttonSlider.setTag("wakeup");

		// The alarm query runs off the main thread; the dialogs and dimming run back on it.
		new AsyncTask<Void, Void, List<Alarm>>() {

			@Override
			protected List<Alarm> doInBackground(final Void... params) {
				// do the bedtime calculations
				final List<Alarm> nextAlarms = HomeHelper.getNext24HourAlarms(getApplicationContext());
				// Sized to the full list, which bounds how many can pass the filter.
				final List<Alarm> sleepAlarms = new ArrayList<Alarm>(nextAlarms.size());
				for (final Alarm alarm : nextAlarms) {
					if (alarm.hasBedtimeOptions()) {
						sleepAlarms.add(alarm);
					}
				}
				return sleepAlarms;
			}

			@Override
			protected void onPostExecute(final List<Alarm> result) {
				final int alarmCount = result.size();
				if (alarmCount == 1) {
					// handle the bedtime options
					final Alarm alarm = result.get(0);
					handleBedtimeOptions(alarm);
				}
				else if (alarmCount > 1) {
					showPickBedtimeAlarm(result);
				}
				else {
					// just dim the screen
					dimScreen();
				}
			}
		}.execute();
	}

	/**
	 * With a reminder, dimming waits until its dialog is confirmed; without one the screen dims
	 * now. Either way the sleep service starts with this alarm's id under the same extra key the
	 * activity reads from its own intents.
	 */
	private void handleBedtimeOptions(final Alarm alarm) {
		// check if it has a bedtime reminder
		final Reminder bedtimeReminder = alarm.getBedtimeReminder();
		if (bedtimeReminder != null) {
			showReminder(R.string.bedtime_reminder_alert_title, bedtimeReminder.getBody(), true);
		}
		else {
			dimScreen();
		}
		// start the sleep service
		final Intent sleepServiceIntent = new Intent(HomeActivity.this, SleepService.class);
		sleepServiceIntent.putExtra("intent.extra.alarm.id", alarm.getAlarmId());
		startService(sleepServiceIntent);
	}

	@Override
	protected void handlePrefChanged(final SharedPreferences prefs, final String key) {
		if (key.equals("home_screen_bg")) {
			setBackgroundWallpaper();
		}
		if (
				key.equals("weather_display_weather")
				){
			if(preferences.getWeatherDisplayIsEnabled() && getRoomToShowWeather(buttonBar.getVisibility() == View.VISIBLE)){
				weatherGroup.setVisibility(View.VISIBLE);
			}
			else
			{
				weatherGroup.setVisibility(View.GONE);
			}
		}
	}
	


	/**
	 * Builds two pages in a fixed order, current conditions then forecast, with the dot indicator
	 * following the pager. On a VerifyError the error is reported, weather is turned off in
	 * preferences so bindToDisplayOrientation keeps it hidden later, and the group is hidden now.
	 */
	private void initialisePaging(){
		try{
			final List<Fragment> fragments = new Vector<Fragment>();
			weatherFragmentCurrent = (WeatherFragmentCurrent) WeatherFragmentCurrent.instantiate(this, WeatherFragmentCurrent.class.getName());
			weatherFragmentForecast = (WeatherFragmentForecast) WeatherFragmentForecast.instantiate(this, WeatherFragmentForecast.class.getName());
			fragments.add(weatherFragmentCurrent);
			fragments.add(weatherFragmentForecast);
			this.pagerAdapter  = new WeatherPageAdapter(super.getSupportFragmentManager(), fragments);
			weatherPager.setAdapter(this.pagerAdapter);
			final DotPageViewIndicator titleIndicator = (DotPageViewIndicator)findViewById(R.id.pageIndicator);
			titleIndicator.setViewPager(weatherPager);
		} catch (VerifyError e) {
			Log.e(TAG, "error with verifying fragments for weather pager", e);
			ErrorReporter.getInstance().handleException(e);
			preferences.setWeatherDisplayIsEnabled(false);
			preferences.commit();
			weatherGroup.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Landscape is judged by comparing width and height in dip. Portrait always shows the button
	 * bar, landscape only when getRoomToShowButtonBar allows; weather needs room next to that
	 * choice and the setting on. On screens wider than 200 dip the panels are fixed at 350 dip.
	 */
	private void bindToDisplayOrientation() {

		final boolean isLandscape;

		if (getScreenWidthInDip() > getScreenHeightInDip()) {
			isLandscape = true;
		}
		else {
			isLandscape = false;
		}


		boolean showButtonBar= getRoomToShowButtonBar();

		if (!isLandscape)
			showButtonBar=true;
		boolean showWeather = getRoomToShowWeather(showButtonBar);
		
		if (this.preferences != null) if (!this.preferences.getWeatherDisplayIsEnabled()) showWeather = false;

		buttonBar.setVisibility(showButtonBar?View.VISIBLE:View.GONE);

		weatherGroup.setVisibility(showWeather?View.VISIBLE:View.GONE);

		if (this.getScreenWidthInDip() > 200) {
			buttonAreaGroup = (RelativeLayout) findViewById(R.id.button_area_group);
			ViewGroup.LayoutParams params = buttonAreaGroup.getLayoutParams();
			params.width = getPixelsForDip(fallbackPanelWidth);
			buttonAreaGroup.setLayoutParams(params);
			if (showWeather) {
				params = weatherGroup.getLayoutParams();
				params.width = getPixelsForDip(fallbackPanelWidth);
				weatherGroup.setLayoutParams(params); 
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		bindToDisplayOrientation();
	}

	/**
	 * Recycles the pixels of a BitmapDrawable shown by the view and then detaches it, so the view
	 * is not left drawing a recycled bitmap. Other drawables are only detached, and a failure
	 * while recycling is logged and the view is still cleared.
	 */
	private void recycleImageViewBitmap(ImageView imgView) {
		Drawable drawable = imgView.getDrawable();

		if (drawable != null) {
			try {
				if (drawable instanceof BitmapDrawable) {
					BitmapDrawable bmpDraw = (BitmapDrawable)drawable;
					Bitmap bmp = bmpDraw.getBitmap();
					bmp.recycle();
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
		}

		imgView.setImageBitmap(null);

		System.gc();
	}
	

	/**
	 * A selection of -1 means the default wave image. If the selection matches the image already
	 * shown, nothing happens; otherwise the old bitmap is recycled and the new one decoded, shown
	 * with CENTER_CROP, and left held only by the ImageView once the reference is dropped.
	 */
	private void setBackgroundWallpaper(){

		int backgroundSelection = this.preferences.getHomeScreenBackground();

		if (backgroundSelection == -1) backgroundSelection = R.drawable.background_wave;
		
		if (backgroundSelection != lastBackgroundId) {
			lastBackgroundId = backgroundSelection;
			homeScreenRoot = findViewById(R.id.home_screen_root);
			imgBackground = (ImageView) findViewById(R.id.imgBackground);
	
			/*
			 * if bitmap exists, then recycle.
			 */
	
			if (bitmapBackground != null) bitmapBackground.get().recycle();
			bitmapBackground = null;
	
			recycleImageViewBitmap(imgBackground);
	
			try {
				// ShrinkBitmap sizes against the image view first and uses these screen sizes only
				// when the view is not yet measured.
				bitmapBackground = ShrinkBitmap(backgroundSelection, this.getScreenWidthInPixels(), this.getScreenHeightInPixels());
	
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
	
			imgBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
	
			imgBackground.setWillNotCacheDrawing(true);
	
			imgBackground.setImageBitmap(bitmapBackground.get());
	
			imgBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
	
			//recycle
	
			bitmapBackground = null;
			System.gc();
		}

	}

	/**
	 * Decodes a raw image resource as RGB_565, two bytes per pixel. Targets over 1024 px in either
	 * dimension get the whole image; smaller ones first read only the bounds, then use a
	 * power-of-two sample size. The stream is reopened before each full decode, since the first
	 * read has already consumed it.
	 */
	private WeakReference<Bitmap> ShrinkBitmap(final int imgId, final int width, final int height) throws IOException{
		// Load up the image's dimensions not the image itself

		Bitmap inBitmap = null;

		final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inPurgeable = true;
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		InputStream inputStream = getResources().openRawResource(imgId);

		int targetHeight = imgBackground.getHeight();
		int targetWidth = imgBackground.getWidth();

		if (targetHeight < 1) targetHeight = this.getScreenHeightInPixels();
		if (targetWidth < 1) targetWidth = this.getScreenWidthInPixels();

		// Example: a 1080 x 1920 screen is over 1024, so the image is decoded at full size.
		if (targetHeight > 1024 || targetWidth > 1024) {
			/*
			 * large target: decode the image without sampling.
			 */

			bmpFactoryOptions.inJustDecodeBounds = false;

			inputStream.close();
			inputStream = getResources().openRawResource(imgId);

			inBitmap = BitmapFactory.decodeStream(inputStream, null, bmpFactoryOptions);

			inputStream.close();

			return new WeakReference<Bitmap>(inBitmap);

		}

		bmpFactoryOptions.inJustDecodeBounds = true;
		inBitmap = BitmapFactory.decodeStream(inputStream, null, bmpFactoryOptions);

		//Determine how much to scale down the image

		Boolean scaleByHeight = Math.abs(bmpFactoryOptions.outHeight - targetHeight) < Math.abs(bmpFactoryOptions.outWidth - targetWidth);

		// Images under 40,000 pixels (width times height times 2 below 80,000) keep the default
		// sample size and decode whole.
		if(bmpFactoryOptions.outHeight*bmpFactoryOptions.outWidth * 2 >= 80000){

			//Load, scaling to smallest power of 2 that'll get it <= desired dimensions

			double sampleSize = scaleByHeight
					? bmpFactoryOptions.outHeight / targetHeight
							: bmpFactoryOptions.outWidth / targetWidth;

			bmpFactoryOptions.inSampleSize =
					(int)Math.pow(2d, Math.floor(
							Math.log(sampleSize)/Math.log(2d)));
		}

		//Do the actual decoding
		bmpFactoryOptions.inJustDecodeBounds = false;

		inputStream.close();
		inputStream = getResources().openRawResource(imgId);

		Bitmap strippedBitmap = BitmapFactory.decodeStream(inputStream, null, bmpFactoryOptions);

		inputStream.close();

		return new WeakReference<Bitmap>(strippedBitmap);
	}

	/**
	 * Plays a 200 ms slide-and-fade of the arrow toward the panel's right end, then holds it there
	 * until ACTION_UP clears it. Example: a 480 px panel, a 48 px arrow and density 1.5 give x2 =
	 * 480 - (48 + 78) = 354. The 300 px fallback applies only when buttonAreaGroup is null.
	 */
	private void startArrowAnimation(){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgArrow.getLayoutParams());
		lp.rightMargin = getPixelsForDip(8);
		imgArrow.setLayoutParams(lp);

		int panelWidth = 300;

		if (buttonAreaGroup != null) panelWidth = buttonAreaGroup.getWidth(); 

		AnimationSet animationSet = new AnimationSet(true);	

		int y1 = getPixelsForDip(27);

		int x2 = panelWidth - (imgArrow.getWidth() + getPixelsForDip(52));

		TranslateAnimation slideAnim = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, getPixelsForDip(-12),
				TranslateAnimation.ABSOLUTE, x2,
				TranslateAnimation.ABSOLUTE, y1,
				TranslateAnimation.ABSOLUTE, y1
				);

		slideAnim.setDuration(200);

		slideAnim.setFillAfter(true);

		animationSet.addAnimation(slideAnim);

		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaAnim.setDuration(200);
		alphaAnim.setFillAfter(true);

		animationSet.addAnimation(alphaAnim);

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Recomputes the end point from the live width, so the parked arrow matches the
				// layout at the time the first part ends.
				int y1 = getPixelsForDip(27);

				int x2 = buttonAreaGroup.getWidth() - (imgArrow.getWidth() + getPixelsForDip(52));

				TranslateAnimation slideAnim = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, x2,
						TranslateAnimation.ABSOLUTE, x2,
						TranslateAnimation.ABSOLUTE, y1,
						TranslateAnimation.ABSOLUTE, y1
						);

				slideAnim.setDuration(200);

				slideAnim.setFillAfter(true);

				// A zero-distance translation with a very large repeat count keeps the arrow
				// parked at x2 until clearAnimation.
				slideAnim.setRepeatCount(100000);

				imgArrow.startAnimation(slideAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {				
			}

			@Override
			public void onAnimationStart(Animation animation) {				
			}



		});

		imgArrow.startAnimation(animationSet);
	}

	private void hapticFeedbackBump() {
		vibrator.vibrate(VIBRATE_TIME);
	}

	// Broadcast Receiver that will process messages from SleepService
	public BroadcastReceiver sleepServiceBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("sleep_service_broadcast_action")) {
					// A missing extra reads as 0, which is in the past, so updateSleepTimerDisplay
					// hides the group.
					final long endTime = intent.getLongExtra("sleep_service_end_time_extra", 0);
					updateSleepTimerDisplay(endTime);
				}
				else if (action.equals("sleep_service_end_action")) {
					sleepTimerRemainingGroup.setVisibility(View.GONE);
				}
			}
		}
	};

	/*
	 * @param autoDim if true, then the screen is dimmed after the reminder is shown
	 */
	private void showReminder(final int reminderTypeResId, final String reminderBody, final boolean autoDim ) {
		Log.d(TAG, "showing reminder: " + reminderBody);
		final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		builder.setPositiveButton(getString(R.string.dialog_ok_button_title), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				// Bedtime reminders pass true, so the screen dims only after the text has been
				// read; wake-up reminders pass false.
				if (autoDim) {
					dimScreen();
				}
			}
		});
		builder.setMessage(reminderBody);
		builder.setTitle(reminderTypeResId);
		builder.show();
	}

	/**
	 * Dialog entries line up by index with the list, so the entry tapped at position item is
	 * alarms.get(item).
	 */
	private void showPickBedtimeAlarm(final List<Alarm> alarms) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		final int count = alarms.size();
		final String[] alarmNames = new String[count];
		for (int i = 0; i < count; i++) {
			alarmNames[i] = alarms.get(i).getName();
		}

		builder.setItems(alarmNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int item) {
				final Alarm alarm = alarms.get(item);
				handleBedtimeOptions(alarm);
			}
		});
		builder.setTitle(R.string.home_pick_bedtime_alarm_dialog_title);
		builder.show();
	}

	/*
	 * sets or clears the window flags that dismiss the keyguard
	 * and turn the screen on
	 */
	private void setAutoUnlock(final boolean enable) {
		if (enable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}

	/**
	 * Logs one line per event, for example "event ACTION_MOVE[#0(pid 0)=120,45]", adding the
	 * pointer id for POINTER_DOWN and POINTER_UP.
	 */
	private void dumpEvent(MotionEvent event) { 
		String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" , 
				"POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		StringBuilder sb = new StringBuilder(); 
		int action = event.getAction(); 
		int actionCode = action & MotionEvent.ACTION_MASK; 
		sb.append("event ACTION_" ).append(names[actionCode]); 

		if (actionCode == MotionEvent.ACTION_POINTER_DOWN


				|| actionCode == MotionEvent.ACTION_POINTER_UP) { 
			sb.append("(pid " ).append( action >> MotionEvent.ACTION_POINTER_ID_SHIFT); 
			sb.append(")" ); 
		} 

		sb.append("[" ); 

		for (int i = 0; i < event.getPointerCount(); i++ ) { 
			sb.append("#" ).append(i); 
			sb.append("(pid " ).append(event.getPointerId(i)); 
			sb.append(")=" ).append((int )event.getX(i)); 
			sb.append("," ).append((int )event.getY(i));  
			if (i + 1 < event.getPointerCount())   
				sb.append(";" ); 
		} 

		sb.append("]" ); 
		Log.d(TAG, sb.toString());
	}
	
	/**
	 * Uses the absolute difference, so a stored time in the future also counts as stale once it is
	 * 180 minutes away. Example: last update 10:00 and now 13:05 give 185 minutes, stale; at 12:59
	 * it is 179, fresh.
	 */
	private boolean weatherIsStale() {
		final Date dateNow = new Date();
		final Date previousUpdateDate = preferences.getWeatherLastUpdated();
		final long diff = dateNow.getTime() - previousUpdateDate.getTime();
		final long diffInMinutes = diff / DateUtils.MINUTE_IN_MILLIS;
		final long minutesSinceUpdate;
		if (diffInMinutes < 0)
			minutesSinceUpdate = diffInMinutes * (-1);
		else 
			minutesSinceUpdate = diffInMinutes;
		
		if (minutesSinceUpdate >= WEATHER_UPDATE_FREQ_IN_MINUTES) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Stale weather is cleared from preferences before the new fetch, and a fetch still running is
	 * cancelled before the new task starts.
	 */
	private void updateWeather() {    	
		if (weatherIsStale()) {			
			preferences.clearWeatherPreferences();			
			preferences.commit();

			if (updateWeatherTask != null) {
				updateWeatherTask.cancel(true);
				updateWeatherTask = null;
			}

			updateWeatherTask = new GetCurrentConditionsTask(this);
			updateWeatherTask.execute();
		}
	}

}
