/*
 * Shared base for the app's activities. initializeLocationManager registers one listener on every
 * enabled provider, and each fix it receives overwrites the location field. So location holds the
 * newest fix from whichever provider reported last, and it stays null until the first one arrives.
 * onCreateOptionsMenu inflates the toolbar menu and hands each item to mToolbar, but only when a
 * subclass has set mToolbar before the menu is created.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;

import com.jalraro.android.freedomsecurity.R;

/**
 * Base of the app's screens: keeps the newest location fix for the screens that report a position,
 * and binds the toolbar menu's items into mToolbar when a subclass has built one.
 */
public class FreedomSecurityBaseActivity extends ActionBarActivity {

	/**
	 * Built by subclasses whose layout holds the toolbar container; null otherwise.
	 */
	protected Toolbar mToolbar;
	/**
	 * Newest fix from any provider, and null until the listener's first callback; subclasses in
	 * this package read it directly.
	 */
	Location location;
	LocationManager locationManager;
	LocationListener locationListener;

	/**
	 * Subclasses that call this remove the updates in their onDestroy.
	 */
	protected void initializeLocationManager() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location newLocation) {
				location = newLocation;
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// getProviders(true) lists only the providers enabled right now, so a provider switched on
		// later gets no listener. A minimum time and distance of 0 asks for every update.
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
		}
	}

	/**
	 * The items are bound once; a later call (after invalidateOptionsMenu) leaves the toolbar as
	 * it is.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// isBinded keeps the items from being bound a second time when the menu is rebuilt.
		if (mToolbar != null && !mToolbar.isBinded()) {
			getMenuInflater().inflate(R.menu.toolbar_menu, menu);
			for (int i = 0; i < menu.size(); i++) {
				mToolbar.bind(menu.getItem(i));
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
}
