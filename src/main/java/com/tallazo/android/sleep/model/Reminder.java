/*
 * A reminder text with an optional database id. It can be copied to and from a Bundle under the
 * key constants.
 */
package com.tallazo.android.sleep.model;

import android.os.Bundle;

public class Reminder {

	public static final String KEY_REMINDER_ID = "reminder_id";
	public static final String KEY_REMINDER_BODY = "reminder_body";
	public static final String KEY_REMINDER = "reminder";
	
	/**
	 * -1 marks a reminder that has not been stored. The providers write _id only when the id is
	 * above 0.
	 */
	private long id = -1;
	private String body;
	
	public Reminder() { }
	
	public Reminder(String body) {		
		this.body = body;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		
		bundle.putLong(KEY_REMINDER_ID, id);
		bundle.putString(KEY_REMINDER_BODY, body);
		
		return bundle;
	}
	
	/**
	 * A bundle without the id key gives -1, and one without the body key gives a null body. A null
	 * bundle returns null.
	 */
	public static Reminder fromBundle(Bundle bundle) {
		Reminder reminder = null;
		
		if (bundle != null) {
			reminder = new Reminder();
			
			reminder.setId(bundle.getLong(KEY_REMINDER_ID, -1));
			reminder.setBody(bundle.getString(KEY_REMINDER_BODY));
		}
		
		return reminder;
	}
}
