package com.tallazo.android.sleep.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.receiver.AlarmReceiver;
import com.tallazo.android.sleep.service.SleepService;
import com.tallazo.android.sleep.utilility.EnumHelpers;
import com.tallazo.android.sleep.utilility.Log;
import com.tallazo.android.sleep.utilility.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * An alarm's time, repeat days, snooze, sounds and reminders, with conversion to and from a Bundle
 * and scheduling through AlarmManager. A Nap alarm uses the minute field as a countdown length in
 * minutes.
 */
public class Alarm {

	public enum AlarmType {
		Alarm, Nap
	}
	private final static String TAG = "Alarm";
	
	/**
	 * Stays -1 until an id is assigned. The id also tells this alarm's PendingIntent apart from
	 * those of other alarms.
	 */
	private long alarmId = -1L;
	private AlarmType alarmType;
	private String name;
	private int hour;
	private int minute;
	private EnumSet<RepeatOptions> repeatOptions;
	private int snoozeMinutes;
	private boolean vibrate;
	private boolean active;
	private int sleepTimerDuration;
	private AlarmSource bedtimeSource;
	private AlarmSource wakeupSource;
	private Reminder bedtimeReminder;
	private Reminder wakeupReminder;
	
	// Constants
	public static EnumSet<Alarm.RepeatOptions> RepeatEveryday = EnumSet.of(
			Alarm.RepeatOptions.Sunday, 
			Alarm.RepeatOptions.Monday, 
			Alarm.RepeatOptions.Tuesday, 
			Alarm.RepeatOptions.Wednesday,
			Alarm.RepeatOptions.Thursday, 
			Alarm.RepeatOptions.Friday,
			Alarm.RepeatOptions.Saturday);
	public static EnumSet<Alarm.RepeatOptions> RepeatOnWeekends = EnumSet.of(
			Alarm.RepeatOptions.Saturday, 
			Alarm.RepeatOptions.Sunday);
	public static EnumSet<Alarm.RepeatOptions> RepeatOnWeekdays = EnumSet.of(
			Alarm.RepeatOptions.Monday, 
			Alarm.RepeatOptions.Tuesday, 
			Alarm.RepeatOptions.Wednesday,
			Alarm.RepeatOptions.Thursday, 
			Alarm.RepeatOptions.Friday);
	public static EnumSet<Alarm.RepeatOptions> RepeatNever = EnumSet.noneOf(
			Alarm.RepeatOptions.class);
	public enum RepeatOptions {
		Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday
	}
	
	// Intent IDs and Extras.
	public final static String ALARM_ALERT_ACTION = "com.tallazo.android.sleep.ALARM_ALERT_ACTION";
	public final static String ALARM_KILLED_ACTION = "com.tallazo.android.sleep.ALARM_KILLED_ACTION";
	public final static String CANCEL_SNOOZE = "com.tallazo.android.sleep.CANCEL_SNOOZE_ACTION";
	public final static String KEY_ALARM = "alarm";
	public final static String ALARM_KILLED_TIMEOUT = "kill_timeout";
	public final static String EXTRA_ALARM_ID = "intent.extra.alarm.id";

	/**
	 * Creates an alarm based on the parameters provided.
	 * @param alarmType The type of the alarm.
	 * @param name An alarm name.
	 * @param hour The hour the alarm is set for, in 24 hour time.
	 * @param minute The minute the alarm is set for.
	 * @param repeatOptions A set of repeat options for the alarm.
	 * @param snoozeMinutes The number of minutes to pause each time snooze is pressed.
	 * @param vibrate Whether or not the alarm should vibrate on alert.
	 * @param sleepDuration The duration of the sleep timer.
	 * @param active Whether or not the alarm should be active upon creation.
	 * @param bedtimeReminder A reminder about the bedtime event of this alarm.
	 * @param wakeupReminder A reminder about the wakeup event of this alarm.
	 * @param bedtimeSource A source for the bedtime event of this alarm.
	 * @param wakeupSource A source for the wakeup event of this alarm.
	 */
	public Alarm(AlarmType alarmType, 
				 String name,
				 int hour, 
				 int minute, 
				 EnumSet<Alarm.RepeatOptions> repeatOptions, 
				 int snoozeMinutes, 
				 boolean vibrate, 
				 int sleepDuration,
				 boolean active,
				 Reminder bedtimeReminder,
				 Reminder wakeupReminder,
				 AlarmSource bedtimeSource,
				 AlarmSource wakeupSource) {
		
		this.alarmType = alarmType;
		this.name = name;
		this.hour = hour;
		this.minute = minute;
		this.repeatOptions = repeatOptions;
		this.snoozeMinutes = snoozeMinutes;
		this.vibrate = vibrate;
		this.sleepTimerDuration = sleepDuration;
		this.active = active;
		this.bedtimeReminder = bedtimeReminder;
		this.wakeupReminder = wakeupReminder;
		if (bedtimeSource == null) {
			this.bedtimeSource = new NoneAlarmSource();
		} else {
			this.bedtimeSource = bedtimeSource;
		}
		if (wakeupSource == null) {
			List<Uri> uris = new ArrayList<Uri>(1);
			// The resource URI is built from the package name and the raw resource id. The
			// no-argument constructor builds the same buzzer default, so keep the two in step.
			Uri defaultAlarmUri = Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.buzzer);
			uris.add(defaultAlarmUri);
			AudioAlarmSource defaultAlarmSource = new AudioAlarmSource(uris, true);
			defaultAlarmSource.name = "Buzzer";
			this.wakeupSource = defaultAlarmSource;
		} else {
			this.wakeupSource = wakeupSource;
		}
	}
	
	/**
	 * Creates an alarm based on default values. The alarm created will be an
	 * active alarm, occurring every day, at 6am with a 9 minute snooze interval 
	 * and a buzzer alarm tone. 
	 * @param alarmId The id of the new alarm.
	 */
	public Alarm(long alarmId) {
		this();
		this.alarmId = alarmId;
	}
	
	/**
	 * Creates an alarm based on default values. The alarm created will be an
	 * active alarm, occurring every day, at 6am with a 9 minute snooze interval 
	 * and a buzzer alarm tone. Basically, the typical alarm on any clock. 
	 */
	public Alarm() {
		this.alarmType = AlarmType.Alarm;
		this.name = "Alarm";
		this.hour = 6;
		this.minute = 0;
		this.repeatOptions = Alarm.RepeatEveryday;
		this.snoozeMinutes = 9;
		this.vibrate = false;
		this.sleepTimerDuration = 0; // No timeout
		this.active = true;
		this.bedtimeReminder = null;
		this.wakeupReminder = null;
		this.bedtimeSource = new NoneAlarmSource();
		
		// Build Default Wakeup Source (Buzzer)
		List<Uri> urisList = new ArrayList<Uri>();
		Uri defaultAlarmUri = Uri.parse("android.resource://com.tallazo.android.sleep/" + R.raw.buzzer);
		urisList.add(defaultAlarmUri);
		AudioAlarmSource defaultAlarmSource = new AudioAlarmSource(urisList, true);
		defaultAlarmSource.name = "Buzzer";
		this.wakeupSource = defaultAlarmSource;		
	}
	
	////////////////////////////////
	// Bundling and Serialization //
	////////////////////////////////
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		
		bundle.putLong("_id", alarmId);
		// Stored by ordinal and read back with values()[...], so reordering AlarmType changes the
		// meaning of saved bundles.
		bundle.putInt("alarm_type", alarmType.ordinal());
		bundle.putString("name", name);
		bundle.putInt("hour", hour);
		bundle.putInt("minute", minute);
		bundle.putInt("repeat_options", EnumHelpers.encode(getRepeatOptions()));
		bundle.putInt("snooze_minutes", snoozeMinutes);
		bundle.putBoolean("vibrate", vibrate);
		bundle.putInt("sleep_timer_duration", sleepTimerDuration);
		bundle.putBoolean("active", active);
		
		Reminder bedtimeReminder = getBedtimeReminder();
		if (bedtimeReminder != null) {
			// Despite the key name, this holds the whole reminder bundle. The key is absent when
			// there is no reminder.
			bundle.putBundle("bedtime_reminder_id", bedtimeReminder.toBundle());			
		}
		Reminder wakeupReminder = getWakeupReminder();
		if (wakeupReminder != null) {
			bundle.putBundle("wakeup_reminder_id", wakeupReminder.toBundle());			
		}
		String bedtimeSourceJSON = AlarmSourceFactory.jsonFromAlarmSource(bedtimeSource);
		bundle.putString("bedtime_source", bedtimeSourceJSON);
		String wakeupSourceJSON = AlarmSourceFactory.jsonFromAlarmSource(wakeupSource);
		bundle.putString("wakeup_source", wakeupSourceJSON);
		
		return bundle;
	}
	
	public static Alarm fromBundle(Bundle bundle) {
		// Every field is overwritten, so a key missing from the bundle gives Bundle's default (0,
		// false or null), not the constructor default. A missing alarm_type reads as 0, which is
		// Alarm.
		Alarm alarm = new Alarm();
		
		alarm.alarmId = bundle.getLong("_id");
		alarm.active = bundle.getBoolean("active");
		// An ordinal outside AlarmType throws ArrayIndexOutOfBoundsException.
		alarm.alarmType =  AlarmType.values()[bundle.getInt("alarm_type")];
		alarm.name = bundle.getString("name");
		alarm.bedtimeReminder = Reminder.fromBundle(bundle.getBundle("bedtime_reminder_id"));
		alarm.bedtimeSource = AlarmSourceFactory.alarmSourceFromJSON(bundle.getString("bedtime_source"));
		alarm.hour = bundle.getInt("hour");
		alarm.minute = bundle.getInt("minute");
		alarm.repeatOptions = EnumHelpers.decode(bundle.getInt("repeat_options"), Alarm.RepeatOptions.class);
		alarm.snoozeMinutes = bundle.getInt("snooze_minutes");
		alarm.sleepTimerDuration = bundle.getInt("sleep_timer_duration");
		alarm.vibrate = bundle.getBoolean("vibrate");
		alarm.wakeupReminder = Reminder.fromBundle(bundle.getBundle("wakeup_reminder_id"));
		alarm.wakeupSource = AlarmSourceFactory.alarmSourceFromJSON(bundle.getString("wakeup_source"));
		
		return alarm;
	}
	
	
	///////////////////////////
	// Methods and Functions //
	///////////////////////////
	
	/**
	 * A description of when this alarm occurs: the repeat options text,
	 * followed by the alarm status or the time until the next occurrence.
	 */
	public SpannableStringBuilder getOccursDescription(Resources res) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(this.getRepeatOptionsText(res));
		builder.append(" \u2022 ");		
		if (!active) {
			builder.append(res.getString(R.string.alarm_status_off));
		} else {
			builder.append(getNextAlarmOccurrence(res));
		}
		return builder;
	}

	/**
	 * Short "time until" text for the next occurrence, and zero or less reads as "now". For
	 * example, 2 h 25 min (8,700,000 ms) gives "2.5" and 2 h 45 min gives "3". 30 h gives "1" with
	 * the days text, and 50 min gives "50" with the minutes text.
	 */
	public String getNextAlarmOccurrence(Resources res) {
		long nextAlarmTime = getNextAlarmTimeInMillis();
		String nextAlarmText = "";
		if (nextAlarmTime <= 0) {
			nextAlarmText = res.getString(R.string.alarm_status_now);
		} else {
			// Each unit is the whole duration truncated, not a remainder, so 90 minutes gives
			// minutes 90 and hours 1.
			int minutes = (int) (nextAlarmTime / DateUtils.MINUTE_IN_MILLIS);
			int hours = (int) (nextAlarmTime / DateUtils.HOUR_IN_MILLIS);
			int days = (int) (nextAlarmTime / DateUtils.DAY_IN_MILLIS);
			
			// The largest non-zero unit of days, hours or minutes is shown.
			// Days, only
			if (days > 0) {
				nextAlarmText = Integer.toString(days) + 
						res.getString(R.string.alarm_status_days);
			} 
			// Hours, with some rounding based on minutes past hour.
			else if (hours > 0) {
				String extension = res.getString(R.string.alarm_status_hours);
				
				// Since hours and minutes are represented as ints, casting rounds down. 
				// Round up after certain milestones of minutes.
				double leftoverMillis = (nextAlarmTime - hours * DateUtils.HOUR_IN_MILLIS);
				// Minutes past the whole hour, 0 to 59.
				int leftoverMin = (int)(leftoverMillis / DateUtils.MINUTE_IN_MILLIS);
				
				if (leftoverMin >= 40) {
					// This means leftoverMin is 40 - 59, so we just round up to the next hour
					hours = hours + 1;
					nextAlarmText = Integer.toString(hours) + extension;
				} else if (leftoverMin >= 20) {
					// This means leftoverMin is 20 - 39, so we write it as a flat 
					// integer with .5 added. e.g. 3.5 hours
					nextAlarmText = Integer.toString(hours) + ".5" + extension;
				} else {
					// This means leftoverMin is 0 - 19, so we keep the hours rounded
					// flat.
					nextAlarmText = Integer.toString(hours) + extension;
				}
			} else {
				nextAlarmText = Integer.toString(minutes) +
						res.getString(R.string.alarm_status_minutes);
			}
		}
		return nextAlarmText;
	}
	
	/**
	 * Builds the repeat options text. Every day, weekdays, weekends and never
	 * have their own texts. Any other set of days uses the custom text, whose
	 * first seven characters (Sunday through Saturday) are colored "active"
	 * or "inactive" depending on whether the alarm repeats on that day.
	 * 
	 * @return The repeat options text.
	 */
	public SpannableString getRepeatOptionsText(Resources res) {
		SpannableString repeatText;
		// EnumSet.equals compares contents, so any set holding exactly these days gets the
		// matching text.
		if (this.repeatOptions.equals(RepeatEveryday)) {
			// Just show the "every day" text
			repeatText = new SpannableString(res.getString(R.string.alarm_repeat_everyday));
		}
		else if (this.repeatOptions.equals(RepeatOnWeekdays)) {
			// M-F
			repeatText = new SpannableString(res.getString(R.string.alarm_repeat_weekdays));
		} else if (this.repeatOptions.equals(RepeatOnWeekends)) {
			// S, S
			repeatText = new SpannableString(res.getString(R.string.alarm_repeat_weekends));
		} else if (!this.repeatOptions.isEmpty()) {
			// We have a custom-specified set of days, so we want to display
			// those highlighted.
			repeatText = new SpannableString(res.getString(R.string.alarm_repeat_custom));
			int activeColor = res.getColor(R.color.alarm_repeat_custom_active);
			int inactiveColor = res.getColor(R.color.alarm_repeat_custom_inactive);
			
			// Character i of the custom text is tinted for the i-th RepeatOptions value, Sunday
			// first. That string resource therefore needs at least seven characters in that order,
			// or setSpan throws.
			repeatText.setSpan(new ForegroundColorSpan(
					(this.repeatOptions.contains(RepeatOptions.Sunday)) ? activeColor : inactiveColor), 
					0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			repeatText.setSpan(new ForegroundColorSpan(
					(this.repeatOptions.contains(RepeatOptions.Monday)) ? activeColor : inactiveColor), 
					1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			repeatText.setSpan(new ForegroundColorSpan(
					(this.repeatOptions.contains(RepeatOptions.Tuesday)) ? activeColor : inactiveColor), 
					2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			repeatText.setSpan(new ForegroundColorSpan(
					(this.repeatOptions.contains(RepeatOptions.Wednesday)) ? activeColor : inactiveColor), 
					3, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			repeatText.setSpan(new ForegroundColorSpan(
					(this.repeatOptions.contains(RepeatOptions.Thursday)) ? activeColor : inactiveColor), 
					4, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			repeatText.setSpan(new ForegroundColorSpan(
					(this.repeatOptions.contains(RepeatOptions.Friday)) ? activeColor : inactiveColor), 
					5, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			repeatText.setSpan(new ForegroundColorSpan(
					(this.repeatOptions.contains(RepeatOptions.Saturday)) ? activeColor : inactiveColor), 
					6, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);											
		} else {
			// No repeat options, so show the "never" text.
			repeatText = new SpannableString(res.getString(R.string.alarm_repeat_never));
			
		}
		return repeatText;
	}
		
	/**
	 * Calculates the number of milliseconds from now when this alarm should go
	 * off, based on the alarm time and alarm repeat options. If the alarm time
	 * of day is in the past, but repeat options are specified, the alarm will
	 * be scheduled for some time in the future based on the next day of the
	 * week that the repeat options specify. 
	 */
	public long getNextAlarmTimeInMillis() {
		// This method needs to calculate in advance, according to the 
		// repeat options.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		
		// Seconds are zeroed, but milliseconds keep the current value.
		Calendar alarmTime = Calendar.getInstance();
		alarmTime.setTimeInMillis(System.currentTimeMillis());
		alarmTime.set(Calendar.HOUR_OF_DAY, getHour());
		alarmTime.set(Calendar.MINUTE, getMinute());
		alarmTime.set(Calendar.SECOND, 0);
		
		// Because seconds are zero, an alarm for the current minute counts as past once a second
		// has gone by, and it moves to the next day.
		if (alarmTime.before(now)) {
			// We were trying to set an alarm for some time earlier today, 
			// so for now we'll push it a day later, at the same clock time also
			// across a daylight saving change. Pushing the "now" a day further
			// out will ensure that the loop below takes the 
			// right action if the repeat options are set such that the alarm
			// will occur today.
			alarmTime.add(Calendar.DAY_OF_YEAR, 1);
			// now moves with the alarm, so the weekday search below starts on the day the alarm
			// would next ring.
			now.add(Calendar.DAY_OF_YEAR, 1);
		}
		
		if (!repeatOptions.isEmpty()) {
			// This might be a repeating alarm. Calculate the
			// hours differential between now and the next alarm
			// occurrence taking into consideration the newly updated 
			// alarm time (hour and minutes) and the repeat options.
						
			int days = 0;
			boolean nextAlarmFound = false;
	
			// Ends within seven passes because the set is non-empty and every Calendar weekday
			// maps to an option, so days ends between 0 and 6. Example: weekdays only, alarm at
			// 07:00, run on Saturday at 08:00. The time has passed, so the search starts on
			// Sunday, skips it (days = 1) and stops at Monday.
			do {
				RepeatOptions inspectedDay = repeatOptionForDayOfWeek(now.get(Calendar.DAY_OF_WEEK));
				if (repeatOptions.contains(inspectedDay)) {
					nextAlarmFound = true;
				} else {
					days++;
					now.add(Calendar.DAY_OF_YEAR, 1);
				}
			} while (!nextAlarmFound);
					
			alarmTime.add(Calendar.DAY_OF_YEAR, days);
		}
		
		// Measured against a fresh clock reading, so an alarm for this very moment can come out
		// zero or slightly negative.
		return alarmTime.getTimeInMillis() - System.currentTimeMillis();
	}
	
	private RepeatOptions repeatOptionForDayOfWeek(int dayOfWeek) {
		RepeatOptions day;
		switch (dayOfWeek) {
		case Calendar.SUNDAY: day = RepeatOptions.Sunday; break;
		case Calendar.MONDAY: day = RepeatOptions.Monday; break;
		case Calendar.TUESDAY: day = RepeatOptions.Tuesday; break;
		case Calendar.WEDNESDAY: day = RepeatOptions.Wednesday; break;
		case Calendar.THURSDAY: day = RepeatOptions.Thursday; break;
		case Calendar.FRIDAY: day = RepeatOptions.Friday; break;
		case Calendar.SATURDAY: day = RepeatOptions.Saturday; break;
		// Not reached for values Calendar returns; anything else maps to Sunday.
		default: day = RepeatOptions.Sunday; break;
		}
		return day;
	}
	
	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}
	
	public AlarmType getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(AlarmType alarmType) {
		this.alarmType = alarmType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Today's date at the alarm hour and minute, with seconds and milliseconds taken from the
	 * current time.
	 */
	public Date getAlarmTimeDate() {
		Date alarmTime = new Date();
		alarmTime.setHours(this.hour);
		alarmTime.setMinutes(this.minute);
		return alarmTime;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public EnumSet<Alarm.RepeatOptions> getRepeatOptions() {
		return repeatOptions;
	}

	public void setRepeatOptions(EnumSet<Alarm.RepeatOptions> repeatOptions) {
		this.repeatOptions = repeatOptions;
	}

	public int getSnoozeMinutes() {
		return snoozeMinutes;
	}

	public void setSnoozeMinutes(int snoozeMinutes) {
		this.snoozeMinutes = snoozeMinutes;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public int getSleepTimerDuration() {
		return sleepTimerDuration;
	}

	public void setSleepTimerDuration(int sleepDuration) {
		this.sleepTimerDuration = sleepDuration;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean isActive() {
		return this.active;
	}

	public Reminder getBedtimeReminder() {
		return bedtimeReminder;
	}

	public void setBedtimeReminder(Reminder bedtimeReminder) {
		this.bedtimeReminder = bedtimeReminder;
	}

	public Reminder getWakeupReminder() {
		return wakeupReminder;
	}

	public void setWakeupReminder(Reminder wakeupReminder) {
		this.wakeupReminder = wakeupReminder;
	}

	public AlarmSource getBedtimeSource() {
		return bedtimeSource;
	}

	public void setBedtimeSource(AlarmSource bedtimeSource) {
		this.bedtimeSource = bedtimeSource;
	}

	public AlarmSource getWakeupSource() {
		return wakeupSource;
	}

	public void setWakeupSource(AlarmSource wakeupSource) {
		this.wakeupSource = wakeupSource;
	}
	
	/**
	 * True when any bedtime feature is set: a reminder, a sound other than NoneAlarmSource, or a
	 * non-zero sleep timer.
	 */
	public boolean hasBedtimeOptions() {
		return ((getBedtimeReminder() != null) || 
				!(getBedtimeSource() instanceof NoneAlarmSource) ||
				(getSleepTimerDuration() != 0));
	}
	
	///////////////////////////////////
	// PendingIntent and AlarmManger //
	///////////////////////////////////
		
	/*
	 * Returns a PendingIntent that can be used to schedule an alarm
	 * with the Android system AlarmManager. 
	 */
	public PendingIntent getAlarmManagerPendingIntent(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// The request code is always 0 and extras are ignored when intents are matched. The
		// category holding the alarm id is what keeps each alarm's PendingIntent separate.
		intent.addCategory(Long.toString(this.alarmId));
		intent.putExtra(EXTRA_ALARM_ID, this.alarmId);
		// FLAG_CANCEL_CURRENT cancels an existing PendingIntent for the same alarm before a new
		// one is made.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
				0, 
				intent, 
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}
	
	/**
	 * Schedules an alarm on Android's AlarmManager.
	 * 
	 * @param alarm The alarm to schedule on AlarmManager.
	 * @param context The application context.
	 */
	public static void scheduleAlarm(Alarm alarm, Context context) {
		// Schedules an active alarm or cancels an inactive one. For a Nap it also turns bedtime
		// mode on or off, broadcasts the matching slide action, and starts or stops SleepService.
		Log.d(TAG, "Scheduling alarm " + alarm.getName());
		PendingIntent pendingIntent = alarm.getAlarmManagerPendingIntent(context);
		// Schedule the alarm with AlarmManager
		Calendar calendar = Calendar.getInstance();
		// A Nap fires getMinute() minutes from now; its hour and repeat days play no part.
		if (alarm.getAlarmType() == AlarmType.Nap) {
			Log.d(TAG, "nap alarm, minutes from now: " + alarm.getMinute());
			// The nap alarm type is special. The alarm time should be the number
			// of minutes from now when the duration should be.
			calendar.add(Calendar.MINUTE, alarm.getMinute());
		} else {
			Log.d(TAG, "regular alarm, milliseconds from now: " + alarm.getNextAlarmTimeInMillis());
			// The cast fits because the next occurrence is under seven days away. That is at most
			// about 604,800,000 ms, below the int limit of 2,147,483,647. The value is computed
			// again here, so it can differ by a few ms from the logged one.
			calendar.add(Calendar.MILLISECOND, (int)alarm.getNextAlarmTimeInMillis());
		}
		// Set the actual alarm
		Log.d(TAG, "Calendar set for alarm: " + calendar);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarm.isActive()) {
			Log.d(TAG, "alarm is active, scheduling with the alarm manager");
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			// This is a timer and there's no difference between scheduling
			// and firing at this point.
			if (alarm.getAlarmType() == AlarmType.Nap) {
				Log.d(TAG, "alarm is nap, setting bedtime mode");
				Preferences preferences = new Preferences(context);
				preferences.setBedtimeMode(true);
				preferences.commit();
				// Begin sliding out of bedtime mode
				Intent wakeupIntent = new Intent("com.tallazo.android.sleep.action.slide_wakeup");
				context.sendBroadcast(wakeupIntent);
				// Begin service for decrementing the timer text
				Intent intent = new Intent(context, SleepService.class);
				intent.putExtra(Alarm.EXTRA_ALARM_ID, alarm.getAlarmId());
				context.startService(intent);
			}
		} else {
			// Cancelling matches on the same alarm id category, so any pending firing for this
			// alarm is removed.
			Log.d(TAG, "alarm not active, canceling any pending alarms");
			alarmManager.cancel(pendingIntent);
			if (alarm.getAlarmType() == AlarmType.Nap) {
				Log.d(TAG, "alarm is nap, setting bedtime mode");
				Preferences preferences = new Preferences(context);
				preferences.setBedtimeMode(false);
				preferences.commit();
				// Begin sliding back into bedtime mode
				Intent bedtimeIntent = new Intent("com.tallazo.android.sleep.action.slide_bedtime");
				context.sendBroadcast(bedtimeIntent);
				// Stop the decrementing timer service
				Intent intent = new Intent(context, SleepService.class);
				intent.putExtra(Alarm.EXTRA_ALARM_ID, alarm.getAlarmId());
				context.stopService(intent);
			}
		}
	}
	
	public static void scheduleSnoozeAlarm(Alarm alarm, Context context) {
		Log.d(TAG, "Scheduling SNOOZE alarm " + alarm.getName());
		// This is the same PendingIntent the alarm itself uses, so AlarmManager replaces the
		// scheduled next occurrence with the snooze time.
		PendingIntent pendingIntent = alarm.getAlarmManagerPendingIntent(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		// A snooze of zero or fewer minutes becomes one minute.
		int snoozeForMin = Math.max(1, alarm.getSnoozeMinutes());
		calendar.add(Calendar.MINUTE, snoozeForMin);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
	
	public static void cancelAlarm(Alarm alarm, Context context) {
		Log.d(TAG, "Canceling alarm " + alarm.getName());
		PendingIntent pendingIntent = alarm.getAlarmManagerPendingIntent(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
}
