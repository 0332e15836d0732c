/*
 * Collects account details for a remote account service and shows one of three screens chosen by
 * an intent extra: login, registration, or editing an existing account. Login validates two fields
 * and runs a login task. Registration and edit share one layout and one validate-and-send path,
 * register(), which runs an edit task. Edit mode first loads the user with the stored access token
 * and fills the form, and saves through finish(): leaving the screen sends the form, and only a
 * successful save, a failed load or a cancelled progress dialog lets the activity close. Every
 * task result lands in shared preferences before the activity returns RESULT_OK.
 */
package com.tallazo.android.sleep.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.ihome.api.models.IHomeError;
import com.tallazo.android.sleep.ihome.api.models.IHomeProduct;
import com.tallazo.android.sleep.ihome.api.models.IHomeUser;
import com.tallazo.android.sleep.ihome.api.task.IHomeAccountEditTask;
import com.tallazo.android.sleep.ihome.api.task.IHomeAccountLoginTask;
import com.tallazo.android.sleep.ihome.api.task.IHomeAccountUserInfoTask;
import com.tallazo.android.sleep.utilility.Log;
import com.tallazo.android.sleep.widget.MonthDayPickerDialog;

import java.util.ArrayList;
import java.util.List;

public class IHomeAccountActivity extends BaseActivity {
	
	/**
	 * Read by the three is...Mode methods; when the extra is missing they treat the screen as
	 * login.
	 */
	public static final String EXTRA_MODE_KEY = "iHomeAccountMode";
	public static final int EXTRA_MODE_LOGIN = 0;
	public static final int EXTRA_MODE_REGISTER = 1;
	public static final int EXTRA_MODE_EDIT = 2;
	
	private static final String TAG = "IHomeAccountActivity";
	
	/**
	 * Ids for the managed dialogs passed to showDialog and dismissDialog and built in
	 * onCreateDialog; they only need to differ from one another.
	 */
	private static final int DIALOG_BIRTHDAY = 11;
	private static final int DIALOG_GENDER = 10;
	private static final int DIALOG_LOADING = 15;
	private static final int DIALOG_LOGGING_IN = 12;
	private static final int DIALOG_REGISTERING = 13;
	private static final int DIALOG_SAVING = 14;
	
	/**
	 * Bundle keys for the picker-held values that have no input field of their own, written in
	 * onSaveInstanceState and read back in onRestoreInstanceState.
	 */
	private static final String KEY_BIRTHDAY_AGE = "birthday_age";
	private static final String KEY_BIRTHDAY_DAY = "birthday_day";
	private static final String KEY_BIRTHDAY_MONTH = "birthday_month";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_PRODUCT_IDS = "product_ids";
	
	/**
	 * Request code for the product picker, matched in onActivityResult.
	 */
	public static final int REQUEST_PRODUCTS = 0;
	
	private Button actionButton;
	private EditText ageEditText;
	private View birthdayButton;
	/**
	 * -1 means no birthday was chosen. Once set, the month is 1-based, because
	 * onBirthdaySetListener adds one to the picker's month.
	 */
	private int birthdayDay = -1;
	private int birthdayMonth = -1;
	private TextView birthdayTextView;
	private EditText confirmPasswordEditText;
	private EditText currentPasswordEditText;
	private View currentPasswordGroup;
	private EditText emailEditText;
	private EditText firstNameEditText;
	private View genderButton;
	/**
	 * -1 unset, 0 unspecified, 1 male, 2 female. The value doubles as the position in the gender
	 * choices array, so that array must keep this order.
	 */
	private int gender = -1;
	private TextView genderTextView;
	private EditText lastNameEditText;
	private LoginTask loginTask;
	private EditText passwordEditText;
	private View productsButton;
	private View productsHeader;
	private EditText usernameEditText;
	private int age = -1;
	private EditTask editTask;
	private CheckBox subscribeCheckBox;
	/**
	 * Stays null until the product picker returns a result; register() then adds products to the
	 * user only when it is non-null.
	 */
	private String[] productIds;
	private UserInfoTask userInfoTask;
	private TextView productsCountTextView;
	private EditText zipCodeEditText;
	/**
	 * Cleared after a successful save, and on the paths that close the screen without saving, so
	 * that the following finish() really closes it.
	 */
	private boolean saveOnEdit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Edit mode also gets the register layout. Any mode other than login binds the extra
		// fields below.
		if (isLoginMode()) {
			setContentView(R.layout.ihome_account_login);
		} else {
			setContentView(R.layout.ihome_account_register);
		}
		
		super.onCreate(savedInstanceState);
		
		setBarTitle(R.string.ihome_account_bar_title);
		usernameEditText = (EditText)findViewById(R.id.username_edit_text);
		passwordEditText = (EditText)findViewById(R.id.password_edit_text);
		
		actionButton = (Button)findViewById(R.id.ihome_account_action_button);
		actionButton.setOnClickListener(actionButtonClickListener);
		
		if (!isLoginMode()) {
			firstNameEditText = (EditText)findViewById(R.id.first_name_edit_text);
			lastNameEditText = (EditText)findViewById(R.id.last_name_edit_text);
			emailEditText = (EditText)findViewById(R.id.email_edit_text);
			currentPasswordGroup = findViewById(R.id.current_password_group);
			currentPasswordEditText = (EditText)findViewById(R.id.current_password_edit_text);
			confirmPasswordEditText = (EditText)findViewById(R.id.confirm_password_edit_text);
			zipCodeEditText = (EditText)findViewById(R.id.zip_code_edit_text);
			ageEditText = (EditText)findViewById(R.id.age_edit_text);
			subscribeCheckBox = (CheckBox)findViewById(R.id.subscribe_checkbox);
			
			genderButton = findViewById(R.id.gender_layout);
			genderButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_GENDER);
				}
				
			});
			genderTextView = (TextView)findViewById(R.id.gender_text_view);
			
			birthdayButton = findViewById(R.id.birthday_layout);
			birthdayButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_BIRTHDAY);
				}
				
			});
			birthdayTextView = (TextView)findViewById(R.id.birthday_text_view);
			
			productsHeader = findViewById(R.id.products_header_text_view);
			productsButton = findViewById(R.id.products_layout);
			productsCountTextView = (TextView)findViewById(R.id.product_count_text_view);
			// Only registration can pick products. The current selection is handed to the picker
			// so that it can start from it.
			if (isRegisterMode()) {
				productsButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IHomeAccountActivity.this, IHomeProductsActivity.class);
						intent.putExtra("mode", IHomeProductsActivity.EXTRA_MODE_PICK_MULTIPLE);
						if (productIds != null) {
							intent.putExtra("products", productIds);
						}
						startActivityForResult(intent, REQUEST_PRODUCTS);
					}
					
				});
			} else {
				// The action button is hidden in edit mode, so the only way to save is the
				// finish() override, which calls register().
				actionButton.setVisibility(View.GONE);
				currentPasswordGroup.setVisibility(View.VISIBLE);
				productsHeader.setVisibility(View.GONE);
				productsButton.setVisibility(View.GONE);
				usernameEditText.setEnabled(false);
				actionButton.setText(R.string.ihome_account_button_save_label);
				passwordEditText.setHint(R.string.ihome_account_change_password_hint);
				
				// Loads the current account with the stored token. UserInfoTask fills the form or
				// closes the screen.
				userInfoTask = new UserInfoTask();
				userInfoTask.execute(preferences.getIHomeAccessToken());
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the picker-held values are saved here. A restore puts back -1 or null for any
		// missing key, which matches the initial field values.
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_BIRTHDAY_AGE, age);
		outState.putInt(KEY_BIRTHDAY_MONTH, birthdayMonth);
		outState.putInt(KEY_BIRTHDAY_DAY, birthdayDay);
		outState.putInt(KEY_GENDER, gender);
		outState.putStringArray(KEY_PRODUCT_IDS, productIds);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		age = savedInstanceState.getInt(KEY_BIRTHDAY_AGE, -1);
		birthdayMonth = savedInstanceState.getInt(KEY_BIRTHDAY_MONTH, -1);
		birthdayDay = savedInstanceState.getInt(KEY_BIRTHDAY_DAY, -1);
		gender = savedInstanceState.getInt(KEY_GENDER, -1);
		productIds = savedInstanceState.getStringArray(KEY_PRODUCT_IDS);
	}
	
	/**
	 * Fills the edit form from a loaded user. The age box stays empty unless the age is positive,
	 * and the birthday label takes the user's own birthday string, not a month/day built here.
	 */
	private void populateFieldsFromUser(IHomeUser user) {
		firstNameEditText.setText(user.getFirstName());
		lastNameEditText.setText(user.getLastName());
		emailEditText.setText(user.getEmail());
		usernameEditText.setText(user.getUsername());
		
		birthdayTextView.setText(user.getBirthday());
		birthdayDay = user.getBirthdayDay();
		age = user.getAge();
		if (age > 0) {
			ageEditText.setText(Integer.toString(age));
		}
		birthdayMonth = user.getBirthdayMonth();
		
		// Converts the letter code to the shared gender index. For example "F" becomes 2 and
		// selects the third gender choice, while any code other than "M" or "F" becomes 0.
		if (user.getGender().equals("M")) {
			gender = 1;
		} else if (user.getGender().equals("F")) {
			gender = 2;
		} else {
			gender = 0;
		}
		
		genderTextView.setText(getResources().getStringArray(R.array.ihome_account_gender_choices)[gender]);
		
		zipCodeEditText.setText(user.getZipCode());
		
		subscribeCheckBox.setChecked(user.isSubscribed());
	}
	
	private boolean isLoginMode() {
		// A mode value other than the three constants makes all three checks false: onCreate then
		// runs the edit-style setup, while finish() closes without saving.
		final int mode = getIntent().getIntExtra(EXTRA_MODE_KEY, EXTRA_MODE_LOGIN);
		return (mode == EXTRA_MODE_LOGIN);
	}
	
	private boolean isRegisterMode() {
		final int mode = getIntent().getIntExtra(EXTRA_MODE_KEY, EXTRA_MODE_LOGIN);
		return (mode == EXTRA_MODE_REGISTER);
	}
	
	private boolean isEditMode() {
		return (getIntent().getIntExtra(EXTRA_MODE_KEY, EXTRA_MODE_LOGIN) == EXTRA_MODE_EDIT);
	}
	
	/**
	 * Checks that neither field is empty, showing a toast for the first empty one, and otherwise
	 * starts the login task; LoginTask handles the result.
	 */
	private void login() {
		final String username = usernameEditText.getText().toString();
		final String password = passwordEditText.getText().toString();
		
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.ihome_account_empty_username, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.ihome_account_empty_password, Toast.LENGTH_SHORT).show();
		} else {
			loginTask = new LoginTask();
			loginTask.execute(username, password);
		}
	}
	
	/**
	 * Validates and sends the form for both registration and edit. Checks run in order and stop at
	 * the first failure with a toast, so nothing is sent and the screen stays open. This also
	 * means a failed check inside finish() keeps the activity open.
	 */
	private void register() {
		final String username = usernameEditText.getText().toString();
		final String password = passwordEditText.getText().toString();
		final String confirmPassword = confirmPasswordEditText.getText().toString();
		final String firstName = firstNameEditText.getText().toString();
		final String lastName = lastNameEditText.getText().toString();
		final String email = emailEditText.getText().toString();
		
		if (TextUtils.isEmpty(firstName)) {
			Toast.makeText(this, R.string.ihome_account_empty_first_name, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(lastName)) {
			Toast.makeText(this, R.string.ihome_account_empty_last_name, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(email)) {
			Toast.makeText(this, R.string.ihome_account_empty_email, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.ihome_account_empty_username, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password) && isRegisterMode()) {
			Toast.makeText(this, R.string.ihome_account_empty_password, Toast.LENGTH_SHORT).show();
		} else if (!(password.equals(confirmPassword)) && (isRegisterMode() || !TextUtils.isEmpty(password))) {
			Toast.makeText(this, R.string.ihome_account_passwords_not_match, Toast.LENGTH_SHORT).show();
		} else {
			final IHomeUser user = new IHomeUser();
			user.setFirstName(firstName);
			user.setLastName(lastName);
			user.setEmail(email);
			user.setUsername(username);
			user.setPassword(password);
			if (productIds != null) {
				List<IHomeProduct> products = new ArrayList<IHomeProduct>(productIds.length);
				for (int x = 0; x < productIds.length; x++) {
					products.add(new IHomeProduct(productIds[x]));
				}
				user.setProducts(products);
			}
			// Converts the gender index back to a letter code. Index 0 and an unset -1 both send
			// "U".
			if (gender == 1) {
				user.setGender("M");
			} else if (gender == 2) {
				user.setGender("F");
			} else {
				user.setGender("U");
			}
			
			final String zipCode = zipCodeEditText.getText().toString();
			if (!TextUtils.isEmpty(zipCode)) {
				user.setZipCode(zipCode);
			}
			// Month and day are sent together, but only once a day has been picked.
			if (birthdayDay != -1) {
				user.setBirthdayDay(birthdayDay);
				user.setBirthdayMonth(birthdayMonth);
			}
			
			final String ageString = ageEditText.getText().toString();
			if (!TextUtils.isEmpty(ageString)) {
				user.setAge(ageString);
			}

			user.setSubscribed(subscribeCheckBox.isChecked());
			
			// Only edits carry the caller's access token and, if typed, the current password.
			final boolean register = isRegisterMode();
			if (!register) {
				final String currentPassword = currentPasswordEditText.getText().toString();
				if (!TextUtils.isEmpty(currentPassword)) {
					user.setCurrentPassword(currentPassword);
				}
				
				user.setAccessToken(preferences.getIHomeAccessToken());
			}
			
			editTask = new EditTask(register);
			editTask.execute(user);
		}
	}
	
	/**
	 * Hides the keyboard, then sends the form as a login or through the shared register/edit path.
	 */
	private View.OnClickListener actionButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hideKeyboard();
			if (isLoginMode()) {
				login();
			} else {
				register();
			}
		}
		
	};
	
	private MonthDayPickerDialog.OnMonthDaySetListener onBirthdaySetListener = new MonthDayPickerDialog.OnMonthDaySetListener() {
		
		// The picker's month is 0-based. Picking month 2, day 14 stores birthdayMonth 3 and shows
		// "3/14".
		@Override
		public void onDateSet(MonthDayPickerDialog view, int monthOfYear, int dayOfMonth) {
			birthdayDay = dayOfMonth;
			birthdayMonth = monthOfYear + 1;
			birthdayTextView.setText(birthdayMonth + "/" + birthdayDay);
		}
		
	};
	
	private DialogInterface.OnClickListener genderClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String[] genders = getResources().getStringArray(R.array.ihome_account_gender_choices);
			genderTextView.setText(genders[which]);
			gender = which;
		}
		
	};
	
	/**
	 * Runs the login with the progress dialog showing. On success it stores the returned token and
	 * full name, then closes the screen with RESULT_OK.
	 */
	private class LoginTask extends IHomeAccountLoginTask {

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_LOGGING_IN);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is either a user on success, an error carrying a server message, or
			// anything else, which gets a generic toast. If dismissDialog throws, none of this
			// handling runs.
			try {
				dismissDialog(DIALOG_LOGGING_IN);
				if ((result != null) && (result instanceof IHomeUser)) {
					IHomeUser user = (IHomeUser)result;
					preferences.setIHomeAccessToken(user.getAccessToken());
					preferences.setIHomeAccountName(user.getFullName());
					preferences.commit();
					
					trackEvent("ihome account", "login");
					
					setResult(RESULT_OK);
					finish();
				} else if ((result != null) && (result instanceof IHomeError)) {
					IHomeError error = (IHomeError)result;
					Toast.makeText(IHomeAccountActivity.this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(IHomeAccountActivity.this, "There was an error logging in", Toast.LENGTH_LONG).show();
				}
			} catch (IllegalArgumentException e) {
				// dismissDialog throws if the dialog is no longer managed by the activity
				Log.e(TAG, "login task exception", e);
			}
		}
		
	}
	
	/**
	 * Carries the register flag. This selects which progress dialog is shown and dismissed, and
	 * whether a new access token is stored.
	 */
	private class EditTask extends IHomeAccountEditTask {

		public EditTask(boolean register) {
			super(register);
		}

		@Override
		protected void onPreExecute() {
			if (register) {
				showDialog(DIALOG_REGISTERING);
			} else {
				showDialog(DIALOG_SAVING);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (register) {
					dismissDialog(DIALOG_REGISTERING);
				} else {
					dismissDialog(DIALOG_SAVING);
				}
				if ((result != null) && (result instanceof IHomeUser)) {
					IHomeUser user = (IHomeUser)result;
					
					// Registration returns a fresh token to keep. An edit keeps the token that is
					// already stored.
					if (register) {
						preferences.setIHomeAccessToken(user.getAccessToken());
						trackEvent("ihome account", "register");
					} else {
						trackEvent("ihome account", "update");
					}

					preferences.setIHomeAccountName(user.getFullName());
					preferences.commit();
					
					setResult(RESULT_OK);
					// Cleared before finish() so the override closes the screen instead of saving
					// again.
					saveOnEdit = false;
					finish();
				} else if ((result != null) && (result instanceof IHomeError)) {
					IHomeError error = (IHomeError)result;
					Toast.makeText(IHomeAccountActivity.this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(IHomeAccountActivity.this, "There was an error communicating with Northwind Sound", Toast.LENGTH_LONG).show();
				}
			} catch (IllegalArgumentException e) {
				// dismissDialog throws if the dialog is no longer managed by the activity
				Log.e(TAG, "Edit task exception", e);
			}
		}
		
	}
	
	/**
	 * Shared by all four progress dialogs. Cancelling one cancels every task that has been
	 * started. In edit mode it also closes the screen unsaved, because the form cannot be sent or
	 * loaded without the dialog; in the other modes the screen stays open.
	 */
	private DialogInterface.OnCancelListener actionOnCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (loginTask != null) {
				loginTask.cancel(true);
			}
			if (editTask != null) {
				editTask.cancel(true);
			}
			if (userInfoTask != null) {
				userInfoTask.cancel(true);
			}
			if (isEditMode()) {
				setResult(RESULT_CANCELED);
				saveOnEdit = false;
				finish();
			}
		}
		
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_BIRTHDAY) {
			// Converts the stored 1-based month to the picker's 0-based month, using 0 when no
			// month is set. The day is passed as stored, -1 included.
			dialog = new MonthDayPickerDialog(this, 
					onBirthdaySetListener, 
					birthdayMonth == -1 ? 0 : birthdayMonth - 1, birthdayDay);
		} else if (id == DIALOG_GENDER) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(R.array.ihome_account_gender_choices, genderClickListener);
			dialog = builder.create();
		} else if (id == DIALOG_LOGGING_IN) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(actionOnCancelListener);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.ihome_account_dialog_logging_in));
		} else if (id == DIALOG_REGISTERING) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(actionOnCancelListener);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.ihome_account_dialog_registering));
		} else if (id == DIALOG_SAVING) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(actionOnCancelListener);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.ihome_account_dialog_saving));
		} else if (id == DIALOG_LOADING) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(actionOnCancelListener);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.ihome_account_dialog_loading));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are built only on first show, so the birthday picker is reset here each
		// time to the current stored month and day.
		if (id == DIALOG_BIRTHDAY) {
			MonthDayPickerDialog monthDayPickerDialog = (MonthDayPickerDialog)dialog;
			monthDayPickerDialog.setMonthDay(birthdayMonth == -1 ? 0 : birthdayMonth - 1, birthdayDay);
		}
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns its selection under the same "products" key it was given, and the
		// count label shows how many products were chosen.
		if (requestCode == REQUEST_PRODUCTS && resultCode == RESULT_OK) {
			productIds = data.getStringArrayExtra("products");
			productsCountTextView.setText(Integer.toString(productIds.length));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() {
		// in edit mode, leaving the screen saves the account first
		if (saveOnEdit && isEditMode()) {
			register();
		} else {
			super.finish();
		}
	}

	/**
	 * Loads the account being edited. On success it fills the form. On any failure it shows a
	 * toast and closes the screen with saveOnEdit cleared, so the empty form is not sent.
	 */
	private class UserInfoTask extends IHomeAccountUserInfoTask {
		
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_LOADING);
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				dismissDialog(DIALOG_LOADING);
				if ((result != null) && (result instanceof IHomeUser)) {
					IHomeUser user = (IHomeUser)result;
					populateFieldsFromUser(user);
				} else if ((result != null) && (result instanceof IHomeError)) {
					IHomeError error = (IHomeError)result;
					Toast.makeText(IHomeAccountActivity.this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
					saveOnEdit = false;
					finish();
				} else {
					Toast.makeText(IHomeAccountActivity.this, "There was an error communicating with Northwind Sound", Toast.LENGTH_LONG).show();
					saveOnEdit = false;
					finish();
				}
			} catch (IllegalArgumentException e) {
				// dismissDialog throws if the dialog is no longer managed by the activity
				Log.e(TAG, "user info task exception", e);
			}
		}
		
	}
	
}
