/*
 * An alarm source that plays audio from its first content URI. Its no-argument constructor lets
 * AlarmSourceFactory rebuild it from JSON, and CREATOR rebuilds it from a Parcel.
 */
package com.tallazo.android.sleep.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AudioAlarmSource extends AlarmSource {

	public static final Parcelable.Creator<AudioAlarmSource> CREATOR = new Parcelable.Creator<AudioAlarmSource>() {
	    public AudioAlarmSource createFromParcel(Parcel source) {
	        return new AudioAlarmSource(source);
	    }
	    public AudioAlarmSource[] newArray(int size) {
	        return new AudioAlarmSource[size];
	    }
	};	
	
	/**
	 * AlarmSourceFactory calls this through newInstance and then sets the URIs, repeat flag and
	 * name.
	 */
	public AudioAlarmSource() {
		
	}
	
	public AudioAlarmSource(List<Uri> contentUris, boolean repeats) {
		super(contentUris, repeats);
	}
	
	public AudioAlarmSource(Parcel in) {
		super(in);
	}
	
	/**
	 * Always returns the first URI and never moves past it. Returns null when the list is null or
	 * empty.
	 */
	@Override
	public Uri getNextContentUri() {
		Uri uri = null;
		
		if (contentUris != null && !contentUris.isEmpty()) {
			uri = contentUris.get(0);
		}
		return uri;
	}
}
