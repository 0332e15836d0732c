/*
 * An alarm source that plays nothing. It carries an empty URI list, repeats set to false and the
 * fixed name "None", and it never returns a URI.
 */
package com.tallazo.android.sleep.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NoneAlarmSource extends AlarmSource {

	public static final Parcelable.Creator<NoneAlarmSource> CREATOR = new Parcelable.Creator<NoneAlarmSource>() {
	    public NoneAlarmSource createFromParcel(Parcel source) {
	        return new NoneAlarmSource(source);
	    }
	    public NoneAlarmSource[] newArray(int size) {
	        return new NoneAlarmSource[size];
	    }
	};

	/**
	 * When built through AlarmSourceFactory, the name set here is replaced by the stored name.
	 */
	public NoneAlarmSource() {
		super(new ArrayList<Uri>(), false);
		name = "None";
	}
	
	public NoneAlarmSource(Parcel in) {
		super(in);
	}
	
	@Override
	public Uri getNextContentUri() {
		return null;
	}
}
