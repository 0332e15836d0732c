/*
 * Robolectric tests that drive the account screens through the app's UI and check the outcome at a
 * local AccountServer. Each test gets a fresh server, whose URL is published through the
 * ihome.api.url system property before any task runs and removed afterward. Helpers open the
 * account flow from the button bar, fill fields, run the main looper, create an account directly
 * with the edit task, and read the stored account back over HTTP with a bearer token. Background
 * work is awaited with waitUntil on a condition rather than with fixed sleeps.
 */
package com.tallazo.android.sleep;

import static com.tallazo.android.sleep.TestSupport.startApp;
import static com.tallazo.android.sleep.TestSupport.startNext;
import static com.tallazo.android.sleep.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallazo.android.sleep.activity.IHomeAccountActivity;
import com.tallazo.android.sleep.ihome.api.models.IHomeUser;
import com.tallazo.android.sleep.ihome.api.task.IHomeAccountEditTask;
import com.tallazo.android.sleep.ihome.api.task.IHomeAccountLoginTask;
import com.tallazo.android.sleep.utilility.Preferences;
import com.tallazo.android.sleep.widget.MonthDayPickerDialog;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;

/** The account: log in, register with products and edit, from the bar's account button, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preferences over the test application. Tests seed or clear the access token through it and
     * read back what the activities stored.
     */
    private final Preferences preferences = new Preferences(app);
    private AccountServer server;

    @Before
    public void startService() throws Exception {
        // Port 0 by the usual socket convention means any free port. The real address comes back
        // through getUrl.
        server = AccountServer.start(0);
        // Set before any activity opens, so every API task in the test reaches this server.
        System.setProperty("ihome.api.url", server.getUrl());
    }

    @After
    public void stopService() {
        server.stop();
        // Cleared so that nothing after this test reaches a stopped server.
        System.clearProperty("ihome.api.url");
    }

    /** The bar's account button; logged out, it offers log in (0) and register (1). */
    private static Activity openAccount(int choice) throws Exception {
        // A choice of -1 skips the dialog. The tests use it when a token is stored and the button
        // opens the edit form directly.
        startApp().findViewById(R.id.button_bar_account).performClick();
        if (choice >= 0) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        }
        return startNext();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs everything queued on the paused main looper, such as toasts and dialog callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes an account at the service, as registering does, and logs it in. */
    private IHomeUser addAccount() throws Exception {
        IHomeUser user = new IHomeUser();
        user.setFirstName("Grace");
        user.setLastName("Hopper");
        user.setEmail("grace@example.com");
        user.setUsername("grace");
        user.setPassword("hopper1");
        user.setGender("M");
        user.setBirthdayMonth(12);
        user.setBirthdayDay(9);
        user.setAge("36");
        // Uses the same task the app uses. get() blocks until the server answers, and the returned
        // user carries the new access token.
        user = (IHomeUser) new IHomeAccountEditTask(true).execute(user).get();
        // With a token stored, the account button opens the edit form instead of offering log in
        // or register.
        preferences.setIHomeAccessToken(user.getAccessToken());
        preferences.commit();
        return user;
    }

    /** The account of the token, as the service keeps it. */
    private JsonNode account(String token) throws Exception {
        // Read straight from the server, bypassing the app, so assertions check what the server
        // actually received.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "account").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        return new ObjectMapper().readTree(connection.getInputStream());
    }

    /** Opens the form's product picker, checks the products found by each filter text, and goes back. */
    private static Activity pick(Activity form, String... filters) throws Exception {
        form.findViewById(R.id.products_layout).performClick();
        // Peeked rather than taken, so the same request can later deliver the picker's result to
        // the form.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = startNext();
        ListView list = (ListView) picker.findViewById(R.id.products_list_view);
        // Five products loaded and all five rows laid out, so each filter's single row can be
        // reached with getChildAt(0).
        waitUntil(() -> list.getCount() == 5 && list.getChildCount() == 5);
        for (String filter : filters) {
            type(picker, R.id.products_filter_edit_text, filter);
            // Each filter text must narrow the list to exactly one row, whose checkbox is then
            // ticked.
            waitUntil(() -> list.getCount() == 1 && list.getChildCount() == 1);
            list.getChildAt(0).findViewById(R.id.table_row_checkbox).performClick();
        }
        // Back is how the picker sets its result. The result is then handed to the form by hand
        // with receiveResult.
        picker.onBackPressed();
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    @Test
    public void registerMakesTheAccountWithItsProducts() throws Exception {
        Activity form = openAccount(1);
        type(form, R.id.first_name_edit_text, "Ada");
        type(form, R.id.last_name_edit_text, "Lovelace");
        type(form, R.id.email_edit_text, "ada@example.com");
        type(form, R.id.username_edit_text, "ada");
        type(form, R.id.password_edit_text, "engine");
        type(form, R.id.confirm_password_edit_text, "engine");
        form.findViewById(R.id.gender_layout).performClick();
        // Item 2 of the gender dialog is Female, as the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Female", text(form, R.id.gender_text_view));
        form.findViewById(R.id.birthday_layout).performClick();
        MonthDayPickerDialog birthday = (MonthDayPickerDialog) ShadowDialog.getLatestDialog();
        ((Spinner) birthday.findViewById(R.id.month_spinner)).setSelection(11);
        ((EditText) birthday.findViewById(R.id.day_edit_text)).setText("10");
        // Spinner position 11 is month 12, so the form should read 12/10 after the positive
        // button.
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's result reaches the form through the main looper, so the looper is run
        // before the text is read.
        idle();
        assertEquals("12/10", text(form, R.id.birthday_text_view));
        pick(form, "bedside", "lamp");
        assertEquals("2", text(form, R.id.product_count_text_view));

        // The action button sends the registration. The form finishing is the sign that the server
        // replied.
        form.findViewById(R.id.ihome_account_action_button).performClick();
        waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Ada Lovelace", preferences.getIHomeAccountName());
        JsonNode account = account(preferences.getIHomeAccessToken());
        assertEquals("ada", account.path("username").asText());
        // The form shows Female, but the server stores the code F.
        assertEquals("F", account.path("gender").asText());
        assertEquals(12, account.path("birthdayMonth").asInt());
        assertEquals(10, account.path("birthdayDay").asInt());
        // Products arrive in the order they were picked: bedside-dock first, then sunrise-lamp.
        assertEquals("bedside-dock", account.path("products").path(0).path("id").asText());
        assertEquals("sunrise-lamp", account.path("products").path(1).path("id").asText());
    }

    @Test
    public void registerSendsNothingUntilTheFormIsComplete() throws Exception {
        Activity form = openAccount(1);
        type(form, R.id.first_name_edit_text, "Ada");
        type(form, R.id.last_name_edit_text, "Lovelace");
        type(form, R.id.email_edit_text, "ada@example.com");
        // Each row is username, password and confirmation: first an empty username, then an empty
        // password, then passwords that differ.
        String[][] cases = { { "", "engine", "engine" }, { "ada", "", "" }, { "ada", "engine", "engines" } };
        int[] messages = { R.string.ihome_account_empty_username, R.string.ihome_account_empty_password,
                R.string.ihome_account_passwords_not_match };
        for (int i = 0; i < cases.length; i++) {
            type(form, R.id.username_edit_text, cases[i][0]);
            type(form, R.id.password_edit_text, cases[i][1]);
            type(form, R.id.confirm_password_edit_text, cases[i][2]);
            form.findViewById(R.id.ihome_account_action_button).performClick();
            // The toast is posted to the main looper, so the looper runs before the latest toast
            // is read.
            idle();
            assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // No progress dialog ever appeared, and no token was stored, so none of the three attempts
        // reached the server.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(form.isFinishing());
        assertNull(preferences.getIHomeAccessToken());
    }

    @Test
    public void logInStoresTheTokenOrShowsTheServicesMessage() throws Exception {
        addAccount();
        // The token from addAccount is removed so the button offers log in rather than the edit
        // form.
        preferences.setIHomeAccessToken(null);
        preferences.commit();
        Activity login = openAccount(0);
        type(login, R.id.username_edit_text, "grace");
        type(login, R.id.password_edit_text, "hopper2");
        login.findViewById(R.id.ihome_account_action_button).performClick();
        // A wrong password is refused with this exact toast text, and the form stays open for
        // another try.
        waitUntil(() -> "The username or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(preferences.getIHomeAccessToken());

        type(login, R.id.password_edit_text, "hopper1");
        login.findViewById(R.id.ihome_account_action_button).performClick();
        waitUntil(login::isFinishing);
        assertEquals("Grace Hopper", preferences.getIHomeAccountName());
        // The stored token is checked by using it against the server.
        assertEquals("grace", account(preferences.getIHomeAccessToken()).path("username").asText());
    }

    @Test
    public void editFillsTheFormAndSavesOnLeaving() throws Exception {
        addAccount();
        Activity form = openAccount(-1);
        // With a token stored, the button opens the form in edit mode without showing a dialog.
        assertEquals(IHomeAccountActivity.EXTRA_MODE_EDIT, form.getIntent().getIntExtra("iHomeAccountMode", -1));
        // The fields fill only once the account loads from the server, so the test waits on the
        // first name.
        waitUntil(() -> text(form, R.id.first_name_edit_text).equals("Grace"));
        assertEquals("grace", text(form, R.id.username_edit_text));
        assertEquals("Male", text(form, R.id.gender_text_view));
        assertEquals("12/9", text(form, R.id.birthday_text_view));
        assertEquals("36", text(form, R.id.age_edit_text));
        // Editing asks for the current password and hides the action button, so leaving the form
        // is what saves.
        assertEquals(View.VISIBLE, form.findViewById(R.id.current_password_group).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ihome_account_action_button).getVisibility());

        type(form, R.id.last_name_edit_text, "Murray Hopper");
        type(form, R.id.current_password_edit_text, "hopper1");
        type(form, R.id.password_edit_text, "cobol");
        type(form, R.id.confirm_password_edit_text, "cobol");
        // Back triggers the save. The form finishes once the server has taken it.
        form.onBackPressed();
        waitUntil(form::isFinishing);
        assertEquals("Grace Murray Hopper", preferences.getIHomeAccountName());

        // Logging in with the new password shows that the password change reached the server, and
        // the other fields survived the edit.
        IHomeUser user = (IHomeUser) new IHomeAccountLoginTask().execute("grace", "cobol").get();
        assertEquals("Grace Murray Hopper", user.getFullName());
        assertEquals("M", user.getGender());
        assertEquals(12, user.getBirthdayMonth());
        assertEquals(36, user.getAge());
    }

    @Test
    public void pickProductsShowsRoundedImagesFiltersAndReturnsTheIds() throws Exception {
        Activity form = openAccount(1);
        Activity picker = pick(form, "travel", "pillow");
        assertArrayEquals(new String[] { "travel-alarm", "pillow-speaker" },
                shadowOf(picker).getResultIntent().getStringArrayExtra("products"));
        assertEquals("2", text(form, R.id.product_count_text_view));

        // Opened again, the picker gets the picked ids, and shows each product's image with rounded corners.
        form.findViewById(R.id.products_layout).performClick();
        Intent again = shadowOf(app).peekNextStartedActivity();
        // The form passes the current picks back in, so the picker can check them again.
        assertArrayEquals(new String[] { "travel-alarm", "pillow-speaker" }, again.getStringArrayExtra("products"));
        ListView list = (ListView) startNext().findViewById(R.id.products_list_view);
        waitUntil(() -> list.getChildCount() == 5);
        for (int i = 0; i < 5; i++) {
            ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.table_row_image_view);
            waitUntil(() -> image.getDrawable() != null);
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // A transparent corner and an opaque centre show that the image was rounded before it
            // was displayed.
            assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
            assertEquals(255, Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
            boolean picked = ((CheckBox) list.getChildAt(i).findViewById(R.id.table_row_checkbox)).isChecked();
            // Rows 1 and 3 are the two picked products. The other rows stay unchecked.
            assertEquals(i == 1 || i == 3, picked);
        }
    }

    @Test
    public void productsArrivingAfterThePickerIsGoneAreDropped() throws Exception {
        Activity form = openAccount(1);
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks started from here are queued instead of run, so the products load can finish
        // at a chosen moment.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        form.findViewById(R.id.products_layout).performClick();
        Activity picker = startNext();
        // Turned while loading, the picker is destroyed before its products arrive.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(picker);
        // The queued loads finish only now, after the picker has been destroyed.
        loads.forEach(Runnable::run);
        idle();
        // No adapter means the late products were dropped rather than applied to the destroyed
        // picker.
        assertNull(((ListView) picker.findViewById(R.id.products_list_view)).getAdapter());
    }

    @Test
    public void editCanBeLeftWithoutSavingWhenTheLoadFailsOrTheSaveIsCancelled() throws Exception {
        // A token the server does not know makes the edit form's load fail, so the form closes
        // with a message.
        preferences.setIHomeAccessToken("expired");
        preferences.commit();
        Activity failed = openAccount(-1);
        waitUntil(failed::isFinishing);
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());

        addAccount();
        Activity form = openAccount(-1);
        waitUntil(() -> text(form, R.id.first_name_edit_text).equals("Grace"));
        // The service takes the save but never answers, so the saving dialog stays up until cancelled.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        try {
            // Switched only after the form has loaded, so just the save goes to the silent socket.
            System.setProperty("ihome.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/api/");
            form.onBackPressed();
            Dialog saving = ShadowDialog.getLatestDialog();
            assertTrue(saving instanceof ProgressDialog && saving.isShowing());
            // Cancelling the saving dialog must finish the form even though the save never
            // completes.
            saving.cancel();
            idle();
            assertTrue(form.isFinishing());
            // A cancelled save leaves the form with RESULT_CANCELED rather than RESULT_OK.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        } finally {
            // Closed even when an assertion fails, so the port does not stay bound.
            silent.close();
        }
    }
}
