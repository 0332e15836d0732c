/*
 * Lets the user change the app's settings through one list whose rows each open another screen,
 * show a dialog or toggle a checkbox. Clicks are routed by row position in onItemClick, either to
 * another activity or to showDialog, and onCreateDialog builds each dialog. Every change is
 * written to the inherited preferences object and committed straight away. The volume and dimmer
 * dialogs share one seek-bar layout with a 0–100 range and differ only in their title and
 * listener. On destroy, the visible rows' background drawables are detached.
 */
package com.tallazo.android.sleep.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.stats.StatProviderHelper;
import com.tallazo.android.sleep.utilility.Log;
import com.tallazo.android.sleep.widget.BackgroundImagesListViewAdapter;
import com.tallazo.android.sleep.widget.SettingsListViewAdapter;

/**
 * Settings activity for user to configure different application settings.
 */
public class SettingsActivity extends
        BaseAdActivity implements
        AdapterView.OnItemClickListener,
        SettingsListViewAdapter.SettingsListViewCheckboxOnCheckedChangeListener {

    /**
     * Tag for this class's log output.
     */
    private final static String TAG = "SettingsActivity";

    /**
     * Ids passed to showDialog and matched in onCreateDialog; each id maps to one dialog.
     */
    private static final int DIALOG_SLEEP_VOLUME = 11;
    private static final int DIALOG_WAKE_VOLUME = 12;
    private static final int DIALOG_BEDTIME_DIMMER = 13;
    private static final int DIALOG_HOMESCREEN_BACKGROUND = 14;
    private static final int DIALOG_CLEAR_STATS = 15;
    private static final int DIALOG_GENTLE_WAKE_DURATION = 16;

    /**
     * Created in onCreate and later read by onItemClick and the gentle-wake dialog.
     */
    private ListView settingsListView;
    private SettingsListViewAdapter settingsListViewAdapter;

    /**
     * Saves only changes made by the user. The setProgress call in onCreateDialog also fires
     * onProgressChanged, but with fromUser false, so opening the dialog never writes a value back.
     * Each drag step commits at once, so no separate save step is needed.
     */
    private SeekBar.OnSeekBarChangeListener sleepVolumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser) {
                preferences.setSleepVolume(progress);
                preferences.commit();        
            }
        }
        
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };
    
    /**
     * Works like the sleep listener but writes the wake volume.
     */
    private SeekBar.OnSeekBarChangeListener wakeVolumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser) {
                preferences.setWakeVolume(progress);
                preferences.commit();
            }
        }
        
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };
    
    /**
     * Previews the dim level while the bar moves and saves only when the drag ends. For example, a
     * drag from 40 to 70 calls dimScreen for each step up to 70, then stores 70 and calls
     * resetBrightness, so the settings screen itself does not stay dimmed.
     */
    private SeekBar.OnSeekBarChangeListener bedtimeDimmerSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(TAG, 
                    "progress changed " + 
                            progress);
            if(fromUser) {
                dimScreen(progress);
            }
        }
        // Applies the current level as soon as a drag starts, before any progress change arrives.
        public void onStartTrackingTouch(SeekBar seekBar) {
            dimScreen(seekBar.getProgress());
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
            preferences.setBedtimeDimmer(seekBar.getProgress());
            preferences.commit();
            resetBrightness();
        }
    };
        
    /**
     * Supplies the image rows and their ids for the home-screen background dialog.
     */
    private BackgroundImagesListViewAdapter bgImagesListViewAdapter;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        setContentView(R.layout.settings);
        super.onCreate(savedInstanceState);
        
        settingsListView = (ListView)findViewById(R.id.settings_list_view);
        // The adapter draws its rows from the same preferences object that the listeners below
        // update.
        settingsListViewAdapter = new SettingsListViewAdapter(this, this.preferences);
        settingsListView.setAdapter(settingsListViewAdapter);
        settingsListView.setOnItemClickListener(this);
        // Checkbox changes on rows come back to onCheckChanged.
        settingsListViewAdapter.setOnCheckedChangeListener(this);
        
        bgImagesListViewAdapter = new BackgroundImagesListViewAdapter(this);
    }

    /**
     * Handle when an item in a list is clicked. This is for use in
     * non-spinner lists.
     */        
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The positions are hard-wired to the adapter's row order, so reordering rows means
        // changing these numbers. Position 7, and any index above 9, falls through and does
        // nothing.
        if(position == 0) {
            // launch weather settings
            Intent i = new Intent(this, WeatherSettingsActivity.class);
            startActivity(i);
        }
        else if(position == 2) {
            // launch reminders activity
            Intent i = new Intent(this, RemindersActivity.class);
            // Opens reminders in edit mode rather than its default mode.
            i.putExtra(RemindersActivity.MODE, RemindersActivity.MODE_EDIT);
            startActivity(i);
        }
        else if(position == 4) {
            showDialog(DIALOG_SLEEP_VOLUME);
        }
        else if(position == 5) {
            showDialog(DIALOG_WAKE_VOLUME);
        }
        else if(position == 3) {
            showDialog(DIALOG_GENTLE_WAKE_DURATION);
        }
        else if(position == 6) {
            showDialog(DIALOG_BEDTIME_DIMMER);
        }
        else if(position == 1) {
            showDialog(DIALOG_HOMESCREEN_BACKGROUND);
        }
        else if(position == 8) {
            showDialog(DIALOG_CLEAR_STATS);
        }
        else if(position == 9) {
            // launch the about activity
            Intent i = new Intent(this, AboutActivity.class);
            startActivity(i);
        }
    }
    
    /**
     * Handle dialog creation
     * @param id the id of the dialog to create.
     */
    @Override
    protected Dialog onCreateDialog(int id){
        
        // Stays null for an id that matches no branch; that null is what the method returns.
        AlertDialog alertDialog = null;
        
        // These are managed dialogs: Android calls this once per id and then reuses the dialog.
        // The seek bar's starting value is therefore read from preferences only on the first
        // showing. Later showings keep the bar's own position, which matches the stored value
        // because the listeners commit every change.
        if(id == DIALOG_SLEEP_VOLUME) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.seek_bar_dialog, (ViewGroup) findViewById(R.id.seekbar_root_element));
            builder.setView(layout);
            builder.setMessage(R.string.settings_sleep_volume_dialog_title);
            SeekBar bar = (SeekBar)layout.findViewById(R.id.seekbar_dialog_seekbar);
            // A maximum of 100 keeps every stored volume and dimmer value within 0–100.
            bar.setMax(100);
            bar.setProgress(preferences.getSleepVolume());
            bar.setOnSeekBarChangeListener(sleepVolumeSeekBarChangeListener);
            builder.setPositiveButton(R.string.dialog_ok_button_title, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only closes the dialog, since the value was already committed while the bar
                    // moved.
                    dialog.dismiss();
                }
            });
            alertDialog = builder.create();
        }
        else if(id == DIALOG_WAKE_VOLUME) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.seek_bar_dialog, (ViewGroup) findViewById(R.id.seekbar_root_element));
            builder.setView(layout);
            builder.setMessage(R.string.settings_wake_volume_dialog_title);
            SeekBar bar = (SeekBar)layout.findViewById(R.id.seekbar_dialog_seekbar);
            bar.setMax(100);
            bar.setProgress(preferences.getWakeVolume());
            bar.setOnSeekBarChangeListener(wakeVolumeSeekBarChangeListener);
            builder.setPositiveButton(R.string.dialog_ok_button_title, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog = builder.create();
        }
        else if(id == DIALOG_BEDTIME_DIMMER) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.seek_bar_dialog, (ViewGroup) findViewById(R.id.seekbar_root_element));
            builder.setView(layout);
            builder.setMessage(R.string.settings_bedtime_dimmer_dialog_title);
            SeekBar bar = (SeekBar)layout.findViewById(R.id.seekbar_dialog_seekbar);
            bar.setMax(100);
            bar.setProgress(preferences.getBedtimeDimmer());
            bar.setOnSeekBarChangeListener(bedtimeDimmerSeekBarChangeListener);
            builder.setPositiveButton(R.string.dialog_ok_button_title, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog = builder.create();
        }
        else if(id == DIALOG_HOMESCREEN_BACKGROUND) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Tapping an image stores that row's item id as the background resource id. The id
            // comes back as a long and is narrowed to int.
            builder.setAdapter(bgImagesListViewAdapter, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {     
                   int resourceId = (int)bgImagesListViewAdapter.getItemId(which);
                   preferences.setHomeScreenBackground(resourceId);
                   preferences.commit();
                   dialog.dismiss();
               }
            });
            
            builder.setNegativeButton(R.string.dialog_negative_button_label, new DialogInterface.OnClickListener() {              
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel closes the dialog and changes nothing.
                    dialog.cancel();
                }
            });
            alertDialog = builder.create();
        }
        else if(id == DIALOG_CLEAR_STATS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.settings_confirm_clear_stats);
            builder.setPositiveButton(R.string.dialog_ok_button_title, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Clearing runs only after the user confirms with OK; the negative button just
                    // cancels.
                    StatProviderHelper.deleteAllStatEvents(SettingsActivity.this);
                }
            });
            builder.setNegativeButton(R.string.dialog_negative_button_label, new DialogInterface.OnClickListener() {              
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog = builder.create();
        }
        else if(id == DIALOG_GENTLE_WAKE_DURATION) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.settings_gentle_wake_duration);
            // The stored duration is the index of the chosen entry in the choices array, and that
            // index also marks the pre-selected item. Here too the pre-selection is taken only
            // when the dialog is first built.
            builder.setSingleChoiceItems(R.array.settings_gentle_wake_duration_choices, preferences.getGentleWakeDuration(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        preferences.setGentleWakeDuration(item);
                        preferences.commit();
                        // Redraws the list so the row showing the duration picks up the new
                        // choice.
                        settingsListViewAdapter.notifyDataSetChanged();
                        // Dismissed by id because this is a managed dialog, leaving it cached for
                        // the next showing.
                        dismissDialog(DIALOG_GENTLE_WAKE_DURATION);
                    }
                });
            alertDialog = builder.create();
        }

        return alertDialog;
    }

    // Listen for checked changes on the settings list view
    public void onCheckChanged(String checkboxTag, CompoundButton checkbox,
            boolean isChecked) {
        // Only the alarm_stream tag is handled; rows with other tags change nothing here. Checked
        // routes sound through the alarm stream, unchecked through the music stream.
        if(checkboxTag.equals("alarm_stream")){
            if(isChecked){
                preferences.setAlarmStream(AudioManager.STREAM_ALARM);           
            }
            else{
                preferences.setAlarmStream(AudioManager.STREAM_MUSIC);
            }
            preferences.commit();
        }        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        ListView lv = (ListView)findViewById(R.id.settings_list_view);
        // Covers only the rows currently on screen, since ListView holds child views only for
        // those. For each row the background drawable's callback is cleared and the background
        // removed, so the drawable no longer points back at the view.
        for (int i = 0; i < lv.getChildCount(); i++)    {
            View view = lv.getChildAt(i).findViewById(R.id.table_row);
            // An exception on one row is swallowed so the loop still reaches the rest. A row
            // without a table_row view makes the lookup null, and the resulting exception is
            // caught here.
            try {
                Drawable d = view.getBackground();
                if (d!=null) {
                    d.setCallback(null);
                }
                view.setBackgroundDrawable(null);
            } catch (Exception e) {
            }
        }
        System.gc();      
    }
}
