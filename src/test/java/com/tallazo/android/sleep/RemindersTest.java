/*
 * Drives the reminder list and the reminder editor under Robolectric, then checks the reminder
 * provider, the alarm provider and the activities' result intents. Each test stores its data
 * through the shared helpers and opens the list through openReminders. It then waits in list()
 * until every row has a view, acts on rows by position and id, and reads the outcome back through
 * the content resolver or the shadowed activity. Saves reach the screen after a delay, so outcomes
 * are awaited with waitUntil rather than read at once.
 */
package com.tallazo.android.sleep;

import static com.tallazo.android.sleep.TestSupport.addAlarm;
import static com.tallazo.android.sleep.TestSupport.addReminder;
import static com.tallazo.android.sleep.TestSupport.contextItem;
import static com.tallazo.android.sleep.TestSupport.count;
import static com.tallazo.android.sleep.TestSupport.readAlarm;
import static com.tallazo.android.sleep.TestSupport.start;
import static com.tallazo.android.sleep.TestSupport.startApp;
import static com.tallazo.android.sleep.TestSupport.startNext;
import static com.tallazo.android.sleep.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallazo.android.sleep.activity.ReminderEditActivity;
import com.tallazo.android.sleep.activity.RemindersActivity;
import com.tallazo.android.sleep.model.Alarm;
import com.tallazo.android.sleep.model.Reminder;
import com.tallazo.android.sleep.provider.ReminderProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The reminder list and the reminder editor, opened as Settings (mode 1) and the alarm editor (mode 0) do. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * The application Robolectric sets up for each test; its content resolver reaches the app's
     * own providers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the launch activity first so the list is started from a real activity context. A null
     * mode leaves the extra out altogether, which is how pickingAReminderReturnsIt opens the list.
     */
    private Activity openReminders(Integer mode) throws Exception {
        Activity home = startApp();
        Intent intent = new Intent(home, RemindersActivity.class);
        if (mode != null) {
            intent.putExtra("mode", mode);
        }
        return start(intent);
    }

    /**
     * Returns only once every adapter item has a child view, so getChildAt(position) matches the
     * adapter position later on. An empty adapter meets the condition at once with zero children.
     */
    private static ListView list(Activity reminders) throws Exception {
        ListView list = (ListView) reminders.findViewById(R.id.reminders_list_view);
        waitUntil(() -> list.getChildCount() == list.getCount());
        return list;
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.table_row_primary_text_view)).getText().toString();
    }

    /**
     * Reads one stored reminder by id straight from the provider. The row must exist, since the
     * cursor is read after moveToFirst without checking it. The cursor is closed before returning.
     */
    private String storedBody(long id) {
        Cursor cursor = app.getContentResolver().query(ReminderProvider.getContentUri(id), null, null, null, null);
        cursor.moveToFirst();
        String body = ReminderProvider.reminderFromCursor(cursor).getBody();
        cursor.close();
        return body;
    }

    @Test
    public void listsRemindersOrShowsTheEmptyView() throws Exception {
        Activity empty = openReminders(1);
        list(empty);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.reminders_empty).getVisibility());

        addReminder("Pack lunch");
        addReminder("Feed the cat");
        // A second list is opened after adding so that it loads both rows. Loading can finish
        // after the first layout, so the count is awaited before rows are read in the order they
        // were added.
        ListView list = list(openReminders(1));
        waitUntil(() -> list.getCount() == 2);
        assertEquals("Pack lunch", rowText(list, 0));
        assertEquals("Feed the cat", rowText(list, 1));
    }

    @Test
    public void addingAReminderStoresItAndReturnsIt() throws Exception {
        Activity reminders = openReminders(1);
        shadowOf(reminders).clickMenuItem(R.id.menu_add_reminder);
        Activity editor = startNext();
        assertEquals(ReminderEditActivity.class, editor.getClass());

        EditText body = (EditText) editor.findViewById(R.id.reminder_body_edit_text);
        // The counter shows the characters left. "Lock the door" has 13 characters, so it drops
        // from 140 to 140 − 13 = 127.
        assertEquals("140", ((TextView) editor.findViewById(R.id.counter_text_view)).getText().toString());
        body.setText("Lock the door");
        assertEquals("127", ((TextView) editor.findViewById(R.id.counter_text_view)).getText().toString());
        body.onEditorAction(EditorInfo.IME_ACTION_DONE);

        waitUntil(editor::isFinishing);
        assertEquals(1, count(ReminderProvider.CONTENT_URI));
        // The result bundle holds the saved reminder with the id the provider gave it, so
        // storedBody can look that row up.
        Reminder result = Reminder.fromBundle(shadowOf(editor).getResultIntent().getBundleExtra("reminder"));
        assertEquals("Lock the door", result.getBody());
        assertEquals("Lock the door", storedBody(result.getId()));
    }

    @Test
    public void doneTwiceStoresANewReminderOnce() throws Exception {
        Activity reminders = openReminders(1);
        shadowOf(reminders).clickMenuItem(R.id.menu_add_reminder);
        Activity editor = startNext();
        EditText body = (EditText) editor.findViewById(R.id.reminder_body_edit_text);
        body.setText("Water the plants");

        // Each save is stored at once, but the screen hears of it only later, so the second Done comes first.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        body.onEditorAction(EditorInfo.IME_ACTION_DONE);
        body.onEditorAction(EditorInfo.IME_ACTION_DONE);

        waitUntil(editor::isFinishing);
        // One row after two Done actions shows that the second Done did not insert a second
        // reminder.
        assertEquals(1, count(ReminderProvider.CONTENT_URI));
    }

    @Test
    public void tappingAReminderInEditModeEditsItsRow() throws Exception {
        Reminder reminder = addReminder("Pack lunch");
        ListView list = list(openReminders(1));
        waitUntil(() -> list.getCount() == 1);
        // The reminder's id is passed as the row id; in mode 1 the click opens the editor on that
        // row.
        list.performItemClick(list.getChildAt(0), 0, reminder.getId());
        Activity editor = startNext();

        EditText body = (EditText) editor.findViewById(R.id.reminder_body_edit_text);
        // The stored body loads after the editor starts, so the test waits for it before typing
        // over it.
        waitUntil(() -> body.getText().toString().equals("Pack lunch"));
        body.setText("Pack lunch and water");
        // The editor is closed without Done; the edit must still update the same row, leaving the
        // count at 1.
        editor.finish();

        waitUntil(() -> storedBody(reminder.getId()).equals("Pack lunch and water"));
        assertEquals(1, count(ReminderProvider.CONTENT_URI));
    }

    @Test
    public void deletingAReminderRemovesItFromTheAlarmsThatNamedIt() throws Exception {
        Reminder reminder = addReminder("Stretch");
        Alarm alarm = new Alarm();
        alarm.setWakeupReminder(reminder);
        addAlarm(alarm);
        Activity reminders = openReminders(1);
        ListView list = list(reminders);
        waitUntil(() -> list.getCount() == 1);

        // Deletes through the context menu with the row's view, position and id, as a long press
        // would supply them.
        reminders.onContextItemSelected(contextItem(R.id.menu_delete_reminder, list.getChildAt(0), 0, reminder.getId()));

        // The alarm that named the reminder loses it, and the reminder row itself is gone.
        waitUntil(() -> readAlarm(alarm.getAlarmId()).getWakeupReminder() == null);
        assertEquals(0, count(ReminderProvider.CONTENT_URI));
    }

    @Test
    public void pickingAReminderReturnsIt() throws Exception {
        addReminder("Pack lunch");
        Reminder second = addReminder("Charge the phone");
        Activity picker = openReminders(null);
        ListView list = list(picker);
        waitUntil(() -> list.getCount() == 2);

        // With no mode extra, a tap picks the reminder. The picker finishes at once, which is why
        // isFinishing is checked without waiting.
        list.performItemClick(list.getChildAt(1), 1, second.getId());

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Reminder picked = Reminder.fromBundle(shadowOf(picker).getResultIntent().getBundleExtra("reminder"));
        assertEquals(second.getId(), picked.getId());
        assertEquals("Charge the phone", picked.getBody());
    }
}
