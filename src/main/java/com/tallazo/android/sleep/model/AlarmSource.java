/*
 * Holds an alarm source's display name, its list of content URIs and a repeat flag, and serializes
 * them two ways: into a Bundle with the URIs as a string array, and into a Parcel as name, a 0/1
 * repeat int, a URI count, then each URI string. The Parcel constructor reads fields back in that
 * same order, so it and writeToParcel must change together. Subclasses supply getNextContentUri.
 */
package com.tallazo.android.sleep.model;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class AlarmSource implements Parcelable {

	protected String name;
	protected List<Uri> contentUris;
	protected boolean repeats;
	
	public AlarmSource() {
		this.contentUris = new ArrayList<Uri>();
		this.repeats = false;
	}
	
	public AlarmSource(List<Uri> uris, boolean repeat) {
		// The caller's list is stored by reference, so later changes to it show through here.
		this.contentUris = uris;
		this.repeats = repeat;
	}
	
	public List<Uri> getContentUris() {
		return contentUris;
	}
	
	public void setContentUris(List<Uri> contentUris) {
		this.contentUris = contentUris;
	}
	
	public boolean getRepeats() {
		return repeats;
	}
	
	public void setRepeats(boolean repeats) {
		this.repeats = repeats;
	}
	
	/**
	 * The friendly human-readable name for this alarm source, e.g. "Radio Station".
	 */
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	//////////////////
	// Serialization //
	///////////////////
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		
		bundle.putString("name", this.name);
		bundle.putBoolean("repeats", this.repeats);
		// An alarm source with no URIs produces a bundle with no "content_uris" key at all.
		if (this.contentUris != null && this.contentUris.size() > 0) {
			// Build an array of strings for the uris
			int urisSize = this.contentUris.size();
			String[] uris = new String[urisSize];
			for (int x = 0; x < urisSize; x++) {
				Uri uri = this.contentUris.get(x);
				uris[x] = uri.toString();
			}
			bundle.putStringArray("content_uris", uris);
		}
		
		return bundle;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.getName());
		// The boolean travels as an int; the Parcel constructor treats only 1 as true.
		int repeats = this.getRepeats() ? 1 : 0;
		out.writeInt(repeats);
		int urisListSize = this.getContentUris().size();
		// The count precedes the strings so the reader knows how many to read; two URIs write 2,
		// then two strings.
		out.writeInt(urisListSize);
		for (Uri uri : this.getContentUris()) {
			String uriStr = uri.toString();
			out.writeString(uriStr);
		}
	}
	
	/**
	 * Must be implemented by subclasses (e.g. AudioAlarmSource) since each
	 * subclass presents content in its own way.
	 */
	public abstract Uri getNextContentUri();
	
	protected AlarmSource(Parcel in) {
		this.name = in.readString();
		int repeatsInt = in.readInt();
		this.repeats = repeatsInt == 1;
		int urisListSize = in.readInt();
		List<Uri> urisList = new ArrayList<Uri>(urisListSize);
		for (int x = 0; x < urisListSize; x++) {
			String uriString = in.readString();
			urisList.add(Uri.parse(uriString));
		}
		this.contentUris = urisList;
	}
	
	@Override
	public String toString() {
		return this.getName();
	}
	
	
}
