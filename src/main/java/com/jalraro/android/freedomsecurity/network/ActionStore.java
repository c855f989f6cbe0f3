/*
 * Stores actions made offline as a JSON array in an app-private file for each user. saveAction
 * reads the whole array, appends the Gson form of the new action and rewrites the file.
 * getStoredActions reads the actions back, and removePendingActions deletes the file. File and
 * JSON errors are printed and swallowed, so callers get null or partial results instead of
 * exceptions.
 */
package com.jalraro.android.freedomsecurity.network;

import android.content.Context;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.entity.StoredAction;
import com.jalraro.android.freedomsecurity.entity.User;
import com.jalraro.android.freedomsecurity.util.LogUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionStore {
	private static final String INCIDENTS_FILE = "fsIncidents.json";
	public static final String TAG = ActionStore.class.getSimpleName();
	/**
	 * A single shared Gson writes actions on save and reads them back, so both sides use the same
	 * field mapping.
	 */
	static Gson gson = new Gson();
	
	public static void saveAction(StoredAction action, User currentUser) {
		JSONArray array = null;
		if(hasStoredActions(currentUser)) {
			LogUtils.debug(TAG, "File exists, appending data");
			array = readFile(currentUser);
			// readFile gives null for an unreadable or malformed file, and falling back to an
			// empty array means such a file is overwritten with just the new action.
			if(array == null)
				array = new JSONArray();
			
			LogUtils.debug(TAG, "File contents: " + array);
		} else {
			LogUtils.debug(TAG, "New File");
			array = new JSONArray();
		}
		
		String json = gson.toJson(action);
		try {
			// The Gson string is parsed into a JSONObject so that it can be added to the org.json
			// array.
			array.put(new JSONObject(json));
			// MODE_PRIVATE replaces the old contents, which is why the whole array, with the
			// earlier actions, is written each time.
			FileOutputStream fos = FreedomSecurityApp.getContext().openFileOutput(getFileName(currentUser),  Context.MODE_PRIVATE);
			fos.write(array.toString().getBytes("UTF-8"));
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null, not an empty array, when the file cannot be opened, read or parsed; the inner
	 * finally closes the stream even when parsing throws.
	 */
	private static JSONArray readFile(User currentUser) {
		JSONArray array = null;
		try {
			FileInputStream fis = FreedomSecurityApp.getContext().openFileInput(getFileName(currentUser));
			try {
				array = new JSONArray(readAll(fis));
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * Returns null when the user has no file and a list, possibly empty, when the file exists; a
	 * JSONException partway through returns the actions read up to that point.
	 */
	public static ArrayList<StoredAction> getStoredActions(User currentUser) {
		LogUtils.debug(TAG, "Send pending Actions");
		ArrayList<StoredAction> actions = null;
		try {
			File file = FreedomSecurityApp.getContext().getFileStreamPath(getFileName(currentUser));
			if(file.exists()) {
				actions = new ArrayList<StoredAction>();
				JSONArray array = readFile(currentUser);
				LogUtils.debug(TAG, "File contents: " + array);
				
				// An unreadable or malformed file gives no actions.
				for(int i = 0; array != null && i < array.length(); i++) {
					JSONObject anAction = array.getJSONObject(i);
					StoredAction action =  gson.fromJson(anAction.toString(), StoredAction.class);
					LogUtils.debug(TAG, "Action: " + action.toString());
					actions.add(action);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return actions;
	}
	
	public static void removePendingActions(User currentUser) {
		FreedomSecurityApp.getContext().deleteFile(getFileName(currentUser));
	}
	
	/**
	 * Reads one byte at a time until the end of the stream; a null stream gives null.
	 */
	public static String readAll(InputStream is) throws IOException {
	    String currentLine = null;

	    if (is != null) {
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        // The bytes are decoded as UTF-8, the encoding saveAction writes.
	        for (int rc; (rc = is.read()) >= 0; ) {
	        	bytes.write(rc);
	        }
	        currentLine = bytes.toString("UTF-8");
	    }

	    return currentLine;
	}
	
	public static boolean hasStoredActions(User currentUser) {
		File file = FreedomSecurityApp.getContext().getFileStreamPath(getFileName(currentUser));
		// Only the file's existence counts, so a file that holds an empty array still reports
		// stored actions.
		return file == null ? false : file.exists();
	}
	
	/**
	 * A user named "guard1" maps to "guard1_fsIncidents.json"; a null user or a null name gives
	 * null.
	 */
	private static String getFileName(User currentUser) {
		return (currentUser != null && currentUser.getName() != null) 
					? currentUser.getName() + "_" + INCIDENTS_FILE
					: null;
	}
}
