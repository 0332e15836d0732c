/*
 * Converts an AlarmSource to a JSON string and back. The JSON holds the concrete class name, the
 * content URIs as strings, the repeat flag and the name. Reading finds the class by that name,
 * builds it with its no-argument constructor and then sets the other fields from the JSON. Any
 * parse or reflection failure is only logged and gives null.
 */
package com.tallazo.android.sleep.model;

import android.net.Uri;
import android.text.TextUtils;

import com.tallazo.android.sleep.utilility.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSourceFactory {
	
	private static final String TAG = "AlarmSourceFactory";
	private static final String ALARM_SOURCE_URIS_KEY = "uris";
	/**
	 * The stored value is the fully qualified runtime class name. If a subclass is renamed or
	 * moved, JSON stored under the old name hits ClassNotFoundException and loads as null.
	 */
	private static final String ALARM_SOURCE_CLASS_KEY = "klass";
	private static final String ALARM_SOURCE_REPEATS = "repeats";
	private static final String ALARM_SOURCE_NAME = "name";
	
	public static AlarmSource alarmSourceFromJSON(String json) {
		AlarmSource alarmSource = null;
		
		// A null or empty string returns null without trying to parse.
		if (!TextUtils.isEmpty(json)) {
			try {
				alarmSource = alarmSourceFromJSON(new JSONObject(json));
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		return alarmSource;
	}
	
	@SuppressWarnings("unchecked")
	public static AlarmSource alarmSourceFromJSON(JSONObject json) {
		AlarmSource alarmSource = null;
		
		if (json != null) {
			try {
				// getString throws JSONException when the key is missing, so the JSON must carry
				// all four keys for a source to come back.
				Class<? extends AlarmSource> klass = (Class<? extends AlarmSource>)Class.forName(json.getString(ALARM_SOURCE_CLASS_KEY));
				
				JSONArray urisAsStrings = json.getJSONArray(ALARM_SOURCE_URIS_KEY);
				int length = urisAsStrings.length();
				List<Uri> uris = new ArrayList<Uri>(length);
				
				// Each array entry is turned into a Uri in array order. For example, ["a","b"]
				// gives a two-element list, and AudioAlarmSource later plays only "a".
				for (int x = 0; x < length; x++) {
					String uriString = urisAsStrings.getString(x);					
					Uri uri = Uri.parse(uriString);
					uris.add(uri);
				}
				
				// The instance is created only after every field it needs has been read
				// successfully. newInstance needs a public no-argument constructor, as
				// AudioAlarmSource and NoneAlarmSource both provide.
				alarmSource = klass.newInstance();
				alarmSource.setContentUris(uris);
				alarmSource.setRepeats(json.getBoolean(ALARM_SOURCE_REPEATS));
				alarmSource.setName(json.getString(ALARM_SOURCE_NAME));
			} catch (ClassNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);				
			} catch (IllegalAccessException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (InstantiationException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		return alarmSource;
	}
	
	public static String jsonFromAlarmSource(AlarmSource alarmSource) {
		String json = null;
		
		if (alarmSource != null) {
			JSONObject object = new JSONObject();
			
			try {
				object.put(ALARM_SOURCE_CLASS_KEY, alarmSource.getClass().getName());
				
				JSONArray uris = new JSONArray();
				
				for (Uri uri : alarmSource.getContentUris()) {
					// Null URIs are dropped, so a list of [uri, null] is written as one string.
					if (uri != null) {
						uris.put(uri.toString());	
					}
				}
				
				object.put(ALARM_SOURCE_URIS_KEY, uris);
				object.put(ALARM_SOURCE_REPEATS, alarmSource.getRepeats());
				object.put(ALARM_SOURCE_NAME, alarmSource.getName());				
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
			// A failed put is only logged; the string still holds whatever keys were added before
			// the failure.
			json = object.toString();			
		}
		
		return json;		
	}
}
