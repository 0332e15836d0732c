/*
 * Edits the text of one reminder and stores it through ReminderProvider. A reminder_id extra of
 * zero or more starts a CursorLoader that fills the text box from the stored row; without it the
 * screen creates a new reminder. Any text change marks the screen as changed. finish() then calls
 * saveReminder(true) instead of closing; this inserts or updates on a background thread, sets
 * RESULT_OK with the reminder's bundle and finishes again once changed is cleared. The keyboard's
 * Done action takes the same save-and-close path.
 */
package com.tallazo.android.sleep.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.model.Reminder;
import com.tallazo.android.sleep.provider.ReminderProvider;

public class ReminderEditActivity extends BaseActivity
    implements TextWatcher, LoaderManager.LoaderCallbacks<Cursor>, TextView.OnEditorActionListener {

    /**
     * Only drives the counter; nothing here stops longer input, so 150 characters shows -10.
     */
    private static final int MAX_LENGTH = 140;
    
    private EditText bodyEditText;
    private TextView counterTextView;
    
    private Reminder reminder;
    /**
     * -1 marks a new reminder. The insert in saveReminder replaces it with the stored id, and a
     * load that finds no row sets it back to -1.
     */
    private long reminderId = -1;
    
    /**
     * Set by every text change, including the loader filling the box, so closing after a load
     * always saves.
     */
    private boolean changed = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.reminder_edit);
        super.onCreate(savedInstanceState);
        
        setBarTitle(getString(R.string.reminders_edit_bar_title));
        
        bodyEditText = (EditText) findViewById(R.id.reminder_body_edit_text);
        bodyEditText.addTextChangedListener(this);
        bodyEditText.setOnEditorActionListener(this);
        
        counterTextView = (TextView) findViewById(R.id.counter_text_view);
        counterTextView.setText(Integer.toString(MAX_LENGTH));
        
        Intent intent = getIntent();

        // Same key that RemindersActivity.editReminder sends.
        reminderId = intent.getLongExtra("reminder_id", -1);
        if (reminderId >= 0)
            getSupportLoaderManager().initLoader(0, null, this);

    }
    
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Mark the reminder as changed
        if (!changed)
            changed = true;
        
        //Update counter
        int remaining = MAX_LENGTH - s.length();
        // For example, 30 characters leave 110.
        counterTextView.setText(Integer.toString(remaining));
    }
    
    /**
     * Creates a reminder only when new and non-empty, once: a save that comes before the first has
     * stored it updates the same reminder. An existing one gets the body even if empty, or, while
     * it has not loaded yet, a typed one. With none of these and finish set, the screen closes at
     * once, and the task below then does nothing.
     */
    protected void saveReminder(final boolean finish) {
        //Get the string
        String body = bodyEditText.getText().toString();
        
        //Create or update reminder
        if (reminderId < 0 && reminder == null && !TextUtils.isEmpty(body))
            reminder = new Reminder(body);
        else if (reminder != null)
            reminder.setBody(body);
        else if (reminderId >= 0 && !TextUtils.isEmpty(body)) {
            // The row is known to exist but has not loaded yet, so the new object carries the id
            // and is updated, not inserted.
            reminder = new Reminder(body);
            reminder.setId(reminderId);
        }
        else if (finish) {
            // Cleared first so the finish() override goes straight to super.finish instead of
            // calling back in here.
            changed = false;
            finish();
        }
            
        //Run in background
        AsyncTask<Void, Void, Reminder> task = new AsyncTask<Void, Void, Reminder>() {

            @Override
            protected Reminder doInBackground(Void... params) {
                if (reminder != null) {
                    // A negative id means the reminder is not stored yet, so it is inserted;
                    // otherwise its row is updated.
                    if (reminder.getId() < 0) {
                        //Get uri
                        Uri reminderUri = ReminderProvider.CONTENT_URI;
                        // The returned URI's second path segment is parsed as the new id; for
                        // example, a path of the form /x/7 gives 7. A later save in the same
                        // session then updates that row.
                        reminderUri = getContentResolver().insert(reminderUri, ReminderProvider.createContentValues(reminder));
                        
                        //Add id to reminder
                        reminderId = Long.parseLong(reminderUri.getPathSegments().get(1));
                        reminder.setId(reminderId);
                    }
                    else {
                        
                        Uri reminderUri = ReminderProvider.getContentUri(reminder.getId());
                        getContentResolver().update(reminderUri, ReminderProvider.createContentValues(reminder), null, null);
                    }
                }
                
                return reminder;
            }
            
            @Override
            protected void onPostExecute(Reminder result) {
                // A null result means nothing was saved, so no result is set here.
                if (result != null) {
                    //Create the intent
                    Intent intent = new Intent();
                    intent.putExtra("reminder", reminder.toBundle());
                    setResult(Activity.RESULT_OK, intent);
                    
                    if (finish) {
                        // Clearing changed lets the finish() override reach super.finish;
                        // otherwise it would save again.
                        changed = false;
                        finish();
                    }
                }
            }
        };
        task.execute();
    }
    
    @Override
    public void finish() {
        // A changed screen closes in two passes: this call saves, and the task's onPostExecute
        // calls finish() again with changed false.
        if (changed) {
            saveReminder(true);
        }
        else {
            //Call super
            super.finish();
        }
        
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        //Create cursor and return it
        Uri reminderUri = ReminderProvider.getContentUri(reminderId);
        return new CursorLoader(this, reminderUri, null, null, null, null);
    }

    /**
     * Filling the box triggers onTextChanged and so sets changed. The loader is abandoned after
     * its first result, so later provider changes, including this screen's own update, do not
     * reload it and overwrite typed text.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor means the id matched no row; resetting it to -1 makes a later save
        // insert a new reminder.
        if (cursor != null && cursor.moveToFirst()) {
            //Convert to reminder
            reminder = ReminderProvider.reminderFromCursor(cursor);
            
            //Set the body text
            bodyEditText.setText(reminder.getBody());

        }
        else
            //Invalid reminder id
            reminderId = -1;

        //Abandon the loader
        loader.abandon();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // With the loader's data gone, the screen falls back to a new, empty reminder.
        reminderId = -1;
        reminder = null;
        bodyEditText.setText(null);
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean done = false;
        // Only Done is handled; returning false for other actions leaves them to the system.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            //Save this and finish it up
            saveReminder(true);
            done = true;
        }
        
        return done;
    }
}
