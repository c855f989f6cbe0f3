/*
 * Application subclass that keeps the signed-in session in memory: the current user, the selected
 * property id, property and camera maps keyed by id, and a looping alarm sound. onCreate stores
 * the application context in a static field, and the static helpers getContext, isOnline and
 * showConnectionError read it, so they rely on onCreate having run. playAlarmSound and stopSound
 * share the player and the alarmOn flag.
 */
package com.jalraro.android.freedomsecurity;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;

import com.jalraro.android.freedomsecurity.entity.Camera;
import com.jalraro.android.freedomsecurity.entity.Property;
import com.jalraro.android.freedomsecurity.entity.User;
import com.jalraro.android.freedomsecurity.ui.dialog.AlertDialogFragment;
import com.jalraro.android.freedomsecurity.util.StrictModeManager;

import java.util.HashMap;
import java.util.Map;

public class FreedomSecurityApp extends Application {

	/**
	 * Set in onCreate and null before it, so getContext returns null that early.
	 */
	private static Context context;
	private User currentUser;
	private int currentPropertyId;
	private HashMap<Integer, Property> properties;
	private HashMap<Integer, Camera> cameras;
	private MediaPlayer mediaPlayer;
	private boolean alarmOn;

	@Override
	public void onCreate() {
		super.onCreate();
		FreedomSecurityApp.context = getApplicationContext();
		StrictModeManager.setThreadPolicy();
	}

	/**
	 * Clears the user, property id and property map; the camera map and alarm state are left as
	 * they are.
	 */
	public void reset() {
		this.currentPropertyId = 0;
		this.currentUser = null;
		this.properties = null;
	}

	public static Context getContext() {
		return FreedomSecurityApp.context;
	}

	public int getCurrentPropertyId() {
		return currentPropertyId;
	}

	public void setCurrentPropertyId(int currentPropertyId) {
		this.currentPropertyId = currentPropertyId;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public HashMap<Integer, Property> getProperties() {
		return properties;
	}

	public void setProperties(HashMap<Integer, Property> properties) {
		this.properties = properties;
	}

	public Map<Integer, Camera> getCameras() {
		return cameras;
	}

	public void setCameras(HashMap<Integer, Camera> cameras) {
		this.cameras = cameras;
	}

    /**
     * Each call builds a new player from the bundled alert sound and replaces the field; looping
     * keeps it playing until stopSound.
     */
    public void playAlarmSound(){
        mediaPlayer = MediaPlayer.create(this, R.raw.alert);
        mediaPlayer.start();
        mediaPlayer.setLooping(true);
        alarmOn = true;

    }

    /**
     * The flag is cleared even without a player; releasing and nulling the player means a repeat
     * call only resets the flag.
     */
    public void stopSound(){
        alarmOn = false;
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
    }

	/**
	 * False when there is no active network or it is not connected.
	 */
	static public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public static void showConnectionError(FragmentManager fm, String tag){
		AlertDialogFragment dialog = AlertDialogFragment.newInstance(context.getString(R.string.error), context.getString(R.string.no_internet_connection));
		dialog.show(fm, tag);
	}
}
