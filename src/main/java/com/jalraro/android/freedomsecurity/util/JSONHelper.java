/*
 * Reads values from org.json objects and arrays through the opt methods, so a missing key or a
 * value of the wrong type gives a default instead of an exception.
 */
package com.jalraro.android.freedomsecurity.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper {

	private static final String TAG = "JSONHelper";

	private JSONHelper() {

	}

	public static final JSONObject getJSONObject(JSONObject theObject,
			String theKey) {
		// The opt methods return null when the key is absent or the value is not an object or
		// array; a null theObject is not checked.
		return theObject.optJSONObject(theKey);
	}

	public static final JSONObject getJSONObject(JSONArray theArray,
			int theIndex) {
		return theArray.optJSONObject(theIndex);
	}

	public static final JSONArray getJSONArray(JSONObject theObject,
			String theKey) {
		return theObject.optJSONArray(theKey);
	}

	public static final String getString(JSONObject theObject, String theKey) {
		String returnedValue = null;
		if (theObject != null && theKey != null) {
			// optString gives an empty string for a missing key, so null comes back only when the
			// object or the key is null.
			returnedValue = theObject.optString(theKey);
		} else {
			Log.e(TAG, "null on getString");
		}
		return returnedValue;
	}

	public static final String getString(JSONArray theArray, int theIndex) {
		String returnedValue = null;
		if (theArray != null) {
			returnedValue = theArray.optString(theIndex);
		}
		return returnedValue;
	}

	public static final boolean getBoolean(JSONObject theObject, String theKey) {
		// These return false or 0 when the key is missing or cannot be converted.
		return theObject.optBoolean(theKey);
	}

	public static final int getInt(JSONObject theObject, String theKey) {
		return theObject.optInt(theKey);
	}

}
