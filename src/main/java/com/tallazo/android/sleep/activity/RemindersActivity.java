/*
 * Lists every stored reminder and lets the user pick, add, edit or delete them. A CursorLoader
 * over ReminderProvider.CONTENT_URI feeds a CursorAdapter that shows each reminder's body in a
 * table_row. In picker mode, the default, tapping a row returns that reminder's bundle, and a
 * reminder saved in ReminderEditActivity is passed straight back to the caller. In edit mode, taps
 * open the editor. The context menu edits or deletes a row, and the options menu opens the editor
 * for a new reminder.
 */
package com.tallazo.android.sleep.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.model.Reminder;
import com.tallazo.android.sleep.provider.ReminderProvider;
import com.tallazo.android.sleep.widget.wrapper.TableRowWrapper;

public class RemindersActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>{
    
    /**
     * Intent extra key for the mode; any value other than MODE_PICKER or MODE_EDIT makes taps do
     * nothing.
     */
    public static String MODE = "mode";
    public static int MODE_PICKER = 0;
    public static int MODE_EDIT = 1;
    
    /**
     * One request code serves both adding and editing, so onActivityResult treats them alike.
     */
    private static final int REQUEST_EDIT_REMINDER = 10;
        
    private ReminderCursorAdapter reminderCursorAdapter;

    private ListView remindersListView;
    
    private View emptyView;
    private ImageView emptyImageView;
    private TextView emptyPrimaryTextView;
    private TextView emptySecondaryTextView;
    
    private int mode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.reminders);
        super.onCreate(savedInstanceState);
        
        //Get intent mode
        Intent intent = getIntent();
        // A missing extra means picker mode.
        mode = intent.getIntExtra(MODE, MODE_PICKER);
        
        //Create adapter
        reminderCursorAdapter = new ReminderCursorAdapter(this);
        
        //start loader
        getSupportLoaderManager().initLoader(0, null, this);
        
        //Setup list view
        remindersListView = (ListView) findViewById(R.id.reminders_list_view);
        remindersListView.setOnItemClickListener(this);
        // A long press on a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(remindersListView);
        
        //Setup the empty list view
        emptyView = findViewById(R.id.reminders_empty);
        emptyImageView = (ImageView) emptyView.findViewById(R.id.empty_list_view_image_view);
        emptyPrimaryTextView = (TextView) emptyView.findViewById(R.id.empty_list_view_primary_text_view);
        emptySecondaryTextView = (TextView) emptyView.findViewById(R.id.empty_list_view_secondary_text_view);
        
        //Set the text and the drawable
        emptyImageView.setImageResource(R.drawable.empty_reminders_icon);
        emptyPrimaryTextView.setText(R.string.reminders_empty_list_primary_label);
        emptySecondaryTextView.setText(R.string.reminders_empty_list_secondary_label);
        // The list shows emptyView whenever the adapter has no rows, including before the first
        // cursor arrives.
        remindersListView.setEmptyView(emptyView);
        
        //Set the adapter
        remindersListView.setAdapter(reminderCursorAdapter);
        
        setTitle(R.string.alarm_edit_header_reminders);
        titleTextView.setText(R.string.alarm_edit_header_reminders);        
        
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
     super.onCreateContextMenu(menu, v, menuInfo);
     // Inflate menu from xml resource
     MenuInflater menuInflater = getMenuInflater();
     menuInflater.inflate(R.menu.reminders_list_view, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //Get menu id
        int id = item.getItemId();
        
        //Get info
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // For a CursorAdapter the row id is the cursor's _id column, so this is the reminder's id.
        long reminderId = adapterContextMenuInfo.id;

        //Do the action
        if (id == R.id.menu_edit_reminder) 
           editReminder(reminderId);
        else if (id == R.id.menu_delete_reminder) 
            deleteReminder(reminderId);
        
        // The super result is returned even after the item has been handled.
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu from xml resource
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.reminders, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superValue;
        
        //Get the item id
        int id = item.getItemId();
        
        //Handle add reminder separately
        if (id == R.id.menu_add_reminder) {
            superValue = true;
            
            //Start new reminder intent
            Intent intent = new Intent(this, ReminderEditActivity.class);
            // No reminder_id extra is passed, so the editor starts on a new reminder.
            startActivityForResult(intent, REQUEST_EDIT_REMINDER);
        } else {
            superValue = super.onOptionsItemSelected(item);
        }
        
        return superValue;
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        // getItem moves the adapter's cursor to the tapped row and returns it, so
        // reminderFromCursor reads that row.
        if (mode == MODE_PICKER) {
            //Pulling out the reminder
            Cursor cursor = (Cursor) reminderCursorAdapter.getItem(position);
            Reminder reminder = ReminderProvider.reminderFromCursor(cursor);
            
            //Creating intent send result
            Intent data = new Intent();
            // Uses the same "reminder" key as ReminderEditActivity's result, so callers read both
            // alike.
            data.putExtra("reminder", reminder.toBundle());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (mode == MODE_EDIT) {
            // Here id is the row's _id, which is the reminder id.
            editReminder(id);
        }
    }
    
    private void editReminder(long id) {
        //Create intent and start activity for result
        Intent intent = new Intent(this, ReminderEditActivity.class);
        intent.putExtra("reminder_id", id);
        startActivityForResult(intent, REQUEST_EDIT_REMINDER);
    }
    
    /**
     * Runs off the UI thread and does nothing afterwards; the list changes only when the loader
     * delivers a new cursor.
     */
    private void deleteReminder(final long reminderId) {
        //Run delete in background
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                //Create uri
                Uri reminderUri = ReminderProvider.getContentUri(reminderId);
                
                //Delete
                getContentResolver().delete(reminderUri, null, null);
                
                return null;
            }
        };
        task.execute();
    }
    
    /**
     * Only in picker mode is an OK result from the editor forwarded unchanged and this screen
     * closed, so adding a reminder while picking also picks it. The editor sets no result when it
     * saved nothing, so backing out keeps this list open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Makes sure that we can return result
        if (requestCode == REQUEST_EDIT_REMINDER && resultCode == Activity.RESULT_OK && mode == MODE_PICKER) {
            //Just send data back up
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        
        //Call super
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
  
        // Need to look through the rows
        ListView lv = (ListView) findViewById(R.id.reminders_list_view);
        // Detaches background drawables from the rows still attached. A row without table_row
        // yields a null, and the empty catch swallows the resulting exception.
        for ( int i = 0; i < lv.getChildCount(); i++ ) {
            View view = lv.getChildAt(i).findViewById(R.id.table_row); 
            try {
                Drawable d = view.getBackground();
                if ( d != null ) {
                    d.setCallback(null);
                } 
                view.setBackgroundDrawable(null);
            } catch (Exception e) {
            }
        }
        
        // extra effort to force gc
        System.gc();
    }
    
    private class ReminderCursorAdapter extends CursorAdapter {
        LayoutInflater layoutInflater;
        
        public ReminderCursorAdapter(Context context) {
            // Starts with no cursor; onLoadFinished supplies one.
            super(context, null, true);
            
            layoutInflater = getLayoutInflater();
        }

        @Override
        public void bindView(View row, Context context, Cursor cursor) {
            // Reads the reminder from the row the cursor is positioned on.
            Reminder reminder = ReminderProvider.reminderFromCursor(cursor);
            
            // Relies on newView having set the TableRowWrapper tag on every row.
            TableRowWrapper tableRowWrapper = (TableRowWrapper) row.getTag();
                
            tableRowWrapper.getPrimaryLabel().setText(reminder.getBody());
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            //Create the view
            View row = layoutInflater.inflate(R.layout.table_row, parent, false);
            
            //Create the table row wrapper
            TableRowWrapper tableRowWrapper = new TableRowWrapper(row);
            
            //Set the tag
            row.setTag(tableRowWrapper);
            
            return row;
        }
             
     }

    /**
     * Loads DEFAULT_PROJECTION for all reminders, with no selection or sort order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //Create the cursor for the loader
        return new CursorLoader(this, ReminderProvider.CONTENT_URI, ReminderProvider.DEFAULT_PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        //Update the adapter
        reminderCursorAdapter.swapCursor(cursor);
        // swapCursor does not close the previous cursor; the loader owns and closes its cursors.
        reminderCursorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
      //Clear the adapter
      reminderCursorAdapter.swapCursor(null);
      // Drops the cursor before the loader closes it, so the adapter never reads a closed cursor.
      reminderCursorAdapter.notifyDataSetChanged();
    }
}
