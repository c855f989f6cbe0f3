/*
 * Shows a distress button that toggles the app's alarm sound and, when switching it on, reports a
 * position for the current property. The activity lays out the drawer screen, adds the fragment
 * once and starts location tracking. The fragment reads the activity's last location, then the
 * network provider's last fix, and then the property's stored coordinates. Online, the report goes
 * to the server and the reply returns through the fragment's listener callbacks; offline, it is
 * saved as a stored action for the current user.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.Property;
import com.jalraro.android.freedomsecurity.entity.StoredAction;
import com.jalraro.android.freedomsecurity.network.ActionStore;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.IResponseListener;
import com.jalraro.android.freedomsecurity.network.responsehandler.SendIncidentResponseHandler;
import com.jalraro.android.freedomsecurity.ui.dialog.AlertDialogFragment;
import com.jalraro.android.freedomsecurity.ui.dialog.ProgressDialogFragment;
import com.jalraro.android.freedomsecurity.util.LogUtils;

public class DistressActivity extends DrawerNavigationActivity {

	private static final String TAG = DistressActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_distress);

		// Add the fragment only on first creation. After recreation the fragment manager restores
		// the existing fragment, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment())
					.commit();
		}

		initializeLocationManager();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		if (mToolbar != null) {
			mToolbar.markButtonSelected(R.id.action_distress);
		}

		// Returning false tells the framework not to display the options menu. This method is used
		// here to mark the distress button as selected on the toolbar.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Force stop the location manager
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment implements IResponseListener {

		/**
		 * These are set in onCreateView. mResponseHandler routes the server's reply to a sent
		 * distress to notifySuccess or notifyFail below.
		 */
		FreedomSecurityApp app;
		DistressActivity activity;
		ImageView mDistressBtn;
		ProgressDialogFragment mProgressDialog;
		SendIncidentResponseHandler mResponseHandler;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_distress, container, false);
			app = (FreedomSecurityApp) getActivity().getApplication();
			activity = (DistressActivity) getActivity();
			mResponseHandler = new SendIncidentResponseHandler();
			mResponseHandler.setListener(this);

			mDistressBtn = (ImageView) rootView.findViewById(R.id.distress_img_alert);
			// Restores the red tint when the view is rebuilt while the alarm is already sounding,
			// so the button matches the alarm state.
			if (app.isAlarmOn()) {
				mDistressBtn.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
			}

			mDistressBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button toggles. While the alarm is on, a press only silences it and
					// removes the tint; nothing is sent.
					if (app.isAlarmOn()) {
						app.stopSound();
						mDistressBtn.clearColorFilter();
					} else {
						app.playAlarmSound();
						mDistressBtn.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

						// Try to get location from the network listener
						if (activity.location == null
								&& activity.locationManager.getAllProviders().contains(
										LocationManager.NETWORK_PROVIDER)) {
							activity.location = activity.locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						}

						String latitude, longitude;
						// Coordinates are sent as strings, so a fix of 51.5, -0.12 becomes "51.5"
						// and "-0.12". Without any fix the property's stored values are used, and
						// a missing one is sent as an empty string.
						if (activity.location == null) {
							LogUtils.debug(TAG, "Using Property location");

							// Otherwise report the property location
							Property property = app.getProperties().get(app.getCurrentPropertyId());
							latitude = property.getLatitude() != null ? property.getLatitude() : "";
							longitude = property.getLongitude() != null ? property.getLongitude() : "";
						} else {
							LogUtils.debug(TAG, "Got location from LocationManager: " + activity.location);

							latitude = Double.toString(activity.location.getLatitude());
							longitude = Double.toString(activity.location.getLongitude());
						}

						// Online, the reply arrives later through mResponseHandler, and
						// notifySuccess or notifyFail closes the progress dialog shown here.
						if (FreedomSecurityApp.isOnline()) {
							// Send Distress to server
							FSApiClient.sendDistress(app.getCurrentPropertyId(), latitude, longitude,
									mResponseHandler);
							mProgressDialog = ProgressDialogFragment
									.newInstance(getString(R.string.progress_distress));
							mProgressDialog.show(getFragmentManager(), ProgressDialogFragment.TAG);
						} else {
							// Save for later
							StoredAction action = new StoredAction();
							action.setActionType(StoredAction.StoredActionType.DistressActionType);
							action.setPropertyId(app.getCurrentPropertyId());
							action.setLatitude(latitude);
							action.setLongitude(longitude);

							ActionStore.saveAction(action, app.getCurrentUser());

							// Display confirmation window
							AlertDialogFragment.newInstance(getString(R.string.success),
									getString(R.string.action_saved)).show(getFragmentManager(),
									DistressActivity.TAG);
						}
					}
				}
			});

			// Retaining the instance keeps mProgressDialog and mResponseHandler across
			// configuration changes, so the handler's listener is still this same object after a
			// rotation.
			setRetainInstance(true);
			return rootView;
		}

		@Override
		public void notifySuccess() {
			// mProgressDialog is only set in the online branch of the click handler, so it is
			// checked before being dismissed.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			AlertDialogFragment.newInstance(getString(R.string.success),
					getString(R.string.report_incident_success)).show(getFragmentManager(), TAG);
		}

		@Override
		public void notifyFail(String message) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			AlertDialogFragment.newInstance(getString(R.string.error), message).show(getFragmentManager(),
					TAG);
		}
	}
}
