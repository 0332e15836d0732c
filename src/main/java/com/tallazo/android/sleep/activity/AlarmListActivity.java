/*
 * Lists every alarm from the alarm provider and lets the user add, edit, delete and switch alarms
 * on or off. A CursorLoader queries the provider and hands each cursor to AlarmCursorAdapter,
 * which fills rows through a cached AlarmRowWrapper and tags each row's checkbox with its Alarm.
 * Toggling that checkbox writes the new active flag in a background task and reschedules the alarm
 * at once. Editing and adding open AlarmEditActivity, while deletion cancels the alarm before
 * removing its row off the main thread.
 */
package com.tallazo.android.sleep.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.provider.AlarmProvider;

import java.text.DateFormat;

/**
 * List all alarms for user.
 */
public class AlarmListActivity extends BaseAdActivity
	implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	
    private static final int REQUEST_ADD_ALARM = 10;
    private static final int REQUEST_EDIT_ALARM = 11;

    private ListView listView;
    private AlarmCursorAdapter alarmListAdapter;
    
    // List view widgets
    private View emptyView;
    private ImageView emptyImageView;
    private TextView emptyPrimaryTextView;
    private TextView emptySecondaryTextView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because BaseAdActivity.onCreate looks up
        // the ad container by id and would get null without it.
        setContentView(R.layout.alarm_list);
        super.onCreate(savedInstanceState);
        
        // Initialize list view
        listView = (ListView) findViewById(R.id.alarm_list_view);
        // Lets focusable children such as the row checkbox take focus and clicks while the row
        // itself still reports item clicks.
        listView.setItemsCanFocus(true);
        registerForContextMenu(listView);
        
        // The adapter starts with no cursor; rows appear only after onLoadFinished swaps in the
        // loader's cursor.
        alarmListAdapter = new AlarmCursorAdapter(this);
        // Loader id 0 is the same id that onDestroy destroys.
        getSupportLoaderManager().initLoader(0, null, this);
        
        // Initialize empty list view
        emptyView = findViewById(R.id.alarm_empty);
        emptyImageView = (ImageView) emptyView.findViewById(R.id.empty_list_view_image_view);
        emptyPrimaryTextView = (TextView) emptyView.findViewById(R.id.empty_list_view_primary_text_view);
        emptySecondaryTextView = (TextView) emptyView.findViewById(R.id.empty_list_view_secondary_text_view);
        emptyImageView.setImageResource(R.drawable.empty_alarms_icon);
        emptyPrimaryTextView.setText(R.string.alarm_empty_list_primary_label);
        emptySecondaryTextView.setText(R.string.alarm_empty_list_secondary_label);
        // The list shows this view whenever the adapter has no rows, including before the first
        // load finishes.
        listView.setEmptyView(emptyView);
        
        // Set list view adapter
        listView.setAdapter(alarmListAdapter);
        listView.setOnItemClickListener(this);       
    }
    
    
    // Context Menu
    
    private void editAlarm(long alarmId) {
		Intent editAlarmIntent = new Intent(this, AlarmEditActivity.class);
		// Unlike the add path in onOptionsItemSelected, this intent carries the row id of the
		// alarm to edit.
		editAlarmIntent.putExtra("intent.extra.alarm.id", alarmId);
		startActivityForResult(editAlarmIntent, REQUEST_EDIT_ALARM);
    }
    
    /**
     * The scheduled alarm is cancelled first, on the calling thread, using an Alarm built from the
     * id alone; the provider row is then deleted in the background.
     */
    private void deleteAlarm(long alarmId) {
		// Cancel alarm
		Alarm.cancelAlarm(new Alarm(alarmId), this);
		
		// Delete in background
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				Uri alarmUri = AlarmProvider.getContentUri(alarmId);
				getContentResolver().delete(alarmUri, null, null);				
				return null;
			}
		}.execute();      	
    }
    
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    	super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.alarm_list_view, menu);
    }
    
	@Override
    public boolean onContextItemSelected(MenuItem item) {

    	final int menuItemId = item.getItemId();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // CursorAdapter supplies the row id from the cursor's _id column, so this is the alarm's
        // provider id.
        final long alarmId = info.id;

        if (menuItemId == R.id.menu_edit_alarm) {
        	editAlarm(alarmId);
        } else if (menuItemId == R.id.menu_delete_alarm) {
        	deleteAlarm(alarmId);
        }

    	return super.onContextItemSelected(item);
    }
	
	// Options Menu
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.alarm, menu);

        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;
        final int menuItemId = item.getItemId();
        
        // Adding sends no alarm id, so the edit screen receives no id extra; any other item falls
        // through to the base class.
        if (menuItemId == R.id.menu_add_alarm) {
        	
    		Intent intent = new Intent(this, AlarmEditActivity.class);
    		startActivityForResult(intent, REQUEST_ADD_ALARM);
    		
        	handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


	
	@Override
	public void onDestroy() {
		// The loader is destroyed before super.onDestroy so that its cursor is released while the
		// activity still exists.
		getSupportLoaderManager().destroyLoader(0);
		super.onDestroy();		
	    
	    // Release row background drawables so they do not hold on to the views
	    ListView lv = (ListView) findViewById(R.id.alarm_list_view);
	    // Only rows currently attached to the list are visited. A row without a table_row view
	    // makes view null, and the exception is swallowed so the loop goes on.
	    for (int i=0; i < lv.getChildCount(); i++) {
	    	
	        View view = lv.getChildAt(i).findViewById(R.id.table_row);
	        try {
	            Drawable d = view.getBackground();
	            if (d != null) {
	                d.setCallback(null);
	            }
	            view.setBackgroundDrawable(null);
	        } catch (Exception e) {	            
	        }
	    }
	    
	    System.gc();        
	}
	
	/**
	 * Receives the Alarm that bindView stored as the checkbox tag. It updates that object in
	 * memory, persists the active flag off the main thread and reschedules the alarm immediately.
	 * Switching a nap alarm on also opens the home screen and closes this list.
	 */
	private CompoundButton.OnCheckedChangeListener alarmCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			Alarm alarm = (Alarm)buttonView.getTag();			
			// Update alarm for display
			alarm.setActive(isChecked);
			// Copied into final locals so that the anonymous background task can read them.
			final long alarmId = alarm.getAlarmId();
			final boolean active = alarm.isActive();
			new AsyncTask<Void, Void, Void>() {
	
				@Override
				protected Void doInBackground(Void... params) {

					ContentValues values = new ContentValues();
					values.put("active", active);
					
					Uri alarmUri = AlarmProvider.getContentUri(alarmId);
					getContentResolver().update(alarmUri, values, null, null);
					return null;
				}
			}.execute();
			
			// Update alarm service				
			Alarm.scheduleAlarm(alarm, AlarmListActivity.this);
			
			if (alarm.getAlarmType() == Alarm.AlarmType.Nap) {
				if (active) {				
					// Nap run immediately - bring up home screen				
					startActivity(new Intent(getApplicationContext(), HomeActivity.class));
					finish();
				} else {				
					resetBrightness();
				}
			}
		}
	};	
	
	// Implement LoaderCallbacks for cursor handling		

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {

		// With no selection and no sort order, every alarm row is loaded in the provider's default
		// order.
		return new CursorLoader(this, AlarmProvider.CONTENT_URI, AlarmProvider.DEFAULT_PROJECTION, null, null, null);
	}	

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // swapCursor returns the old cursor without closing it; the loader owns and closes its
        // cursors.
        alarmListAdapter.swapCursor(cursor);
        alarmListAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

    	// Dropping the cursor here keeps the adapter from reading a cursor that the loader is
    	// about to close.
    	alarmListAdapter.swapCursor(null);
    	alarmListAdapter.notifyDataSetChanged();
		
	}
		
	// Implement OnItemClickListener

	@Override
	public void onItemClick(AdapterView<?> adapterView, View row, int position, long alarmId) {

		// Present right alarm
		editAlarm(alarmId);
	}
	
	
	private class AlarmCursorAdapter extends CursorAdapter {
		
	    private DateFormat timeFormat;
	    private LayoutInflater layoutInflater;

	    public AlarmCursorAdapter(Context context) {

	        // Starts with a null cursor; the loader callbacks supply the real one.
	        super(context, null, true);
	        // The time format follows the device's 12- or 24-hour setting.
	        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
	        layoutInflater = getLayoutInflater();
	    }

		@Override
		public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
			
			// Passing the parent applies its layout params, and false leaves attaching the row to
			// the ListView.
			View row = layoutInflater.inflate(R.layout.alarm_row, parent, false);
			AlarmRowWrapper wrapper = new AlarmRowWrapper(row);
			// The wrapper tag lets recycled rows reuse their looked-up child views instead of
			// searching the tree on every bind.
			row.setTag(wrapper); // Cache for performance reasons            

            return row;
		}

		@Override
		public void bindView(View row, Context ctx, Cursor cursor) {

			// Retrieve alarm for row			
            Alarm alarm = AlarmProvider.alarmFromCursor(cursor);
			
            AlarmRowWrapper wrapper = (AlarmRowWrapper)row.getTag();
            
            boolean isNap = (alarm.getAlarmType() == Alarm.AlarmType.Nap);

            TextView alarmTimeTextView = wrapper.getTimeTextView();
            TextView alarmNameTextView = wrapper.getNameTextView();
            TextView alarmStatusTextView = wrapper.getStatusTextView();
            CheckBox alarmSwitch = wrapper.getAlarmCheckBox();
           
            if (isNap) {
				
				// A nap shows its length rather than a clock time, and the minute value picks the
				// plural form: 20 gives "20" followed by the plural word for minutes, 1 gives the
				// singular.
				alarmTimeTextView.setText(Integer.toString(alarm.getMinute()) + " " + getResources().getQuantityString(R.plurals.plural_minutes, alarm.getMinute()));
			} else {
				
				alarmTimeTextView.setText(timeFormat.format(alarm.getAlarmTimeDate()));
			}
			
			alarmNameTextView.setText(alarm.getName());
			 
			if (isNap) {
				// INVISIBLE rather than GONE keeps the row height the same as for non-nap rows.
				alarmStatusTextView.setVisibility(View.INVISIBLE);
			} else {
				alarmStatusTextView.setText(alarm.getOccursDescription(getResources()));
				alarmStatusTextView.setVisibility(View.VISIBLE);
			}
			
			// The checkbox lookup returns null when the row layout has no such view, so the
			// binding is skipped in that case.
			if (alarmSwitch != null)
			{
				// Removing the listener first matters on recycled rows: otherwise setChecked would
				// fire it, persist and reschedule an alarm, and for a nap even jump to the home
				// screen.
				alarmSwitch.setOnCheckedChangeListener(null);
				alarmSwitch.setChecked(alarm.isActive());
				alarmSwitch.setTag(alarm);
				alarmSwitch.setOnCheckedChangeListener(alarmCheckChangedListener);
			}
		}

	}		
    
	/**
	 * Holds one row's child views. Each getter finds its view on the first call and returns the
	 * cached reference afterwards, or null if the row has no view with that id.
	 */
	private class AlarmRowWrapper {
		private TextView timeTextView;
		private TextView nameTextView;
		private TextView statusTextView;
		private CheckBox alarmCheckBox;

		private View row;

		public AlarmRowWrapper(View row) {
			this.row = row;
		}

		public TextView getTimeTextView() {
			if (timeTextView == null) {
				timeTextView = (TextView) row.findViewById(R.id.alarm_time);
			}
			return timeTextView;
		}

		public TextView getNameTextView() {
			if (nameTextView == null) {
				nameTextView = (TextView) row.findViewById(R.id.alarm_name);
			}
			return nameTextView;
		}

		public TextView getStatusTextView() {
			if (statusTextView == null) {
				statusTextView = (TextView) row.findViewById(R.id.alarm_status);
			}
			return statusTextView;
		}

		public CheckBox getAlarmCheckBox() {
			if (alarmCheckBox == null) {
				alarmCheckBox = (CheckBox) row.findViewById(R.id.alarm_checkbox);
			}
			return alarmCheckBox;
		}			
	}	
}
