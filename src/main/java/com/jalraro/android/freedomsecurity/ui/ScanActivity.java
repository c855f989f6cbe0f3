/*
 * Checks a guard tour stop by scanning the code posted at it. onCreate reads the tour and stop ids
 * from the intent and, on first creation only, starts an external scanner in QR code mode.
 * onActivityResult takes the scanned text. When online it sends the text to the server through
 * FSApiClient and shows a progress dialog. When offline it saves the text as a StoredAction for
 * the current user and says so. The response handler calls notifySuccess or notifyFail, which
 * close the progress dialog and show the outcome.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Intent;
import android.os.Bundle;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.StoredAction;
import com.jalraro.android.freedomsecurity.network.ActionStore;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.CheckGuardStopResponseHandler;
import com.jalraro.android.freedomsecurity.network.responsehandler.IResponseListener;
import com.jalraro.android.freedomsecurity.ui.dialog.AlertDialogFragment;
import com.jalraro.android.freedomsecurity.ui.dialog.ProgressDialogFragment;

/**
 * Reads the code printed at a stop with a barcode scanner app and checks the stop with it: sent
 * at once when online, stored for later when offline.
 */
public class ScanActivity extends FreedomSecurityBaseActivity implements IResponseListener {

	private static final String TAG = ScanActivity.class.getSimpleName();
	public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	public static final String SCAN_RESULT = "SCAN_RESULT";
	/**
	 * Request code matched in onActivityResult to recognise the scanner's reply.
	 */
	static final int REQUEST_SCAN = 1;

	int mTourId;
	int mStopId;
	ProgressDialogFragment mProgressDialog;
	CheckGuardStopResponseHandler mResponseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras read as 0.
		mTourId = getIntent().getIntExtra("tour_id", 0);
		mStopId = getIntent().getIntExtra("stop_id", 0);
		// Created in every onCreate, recreation included, with this instance as its listener.
		mResponseHandler = new CheckGuardStopResponseHandler();
		mResponseHandler.setListener(this);

		// A recreated activity is already waiting for the scanner's result, so the scan is started
		// only once.
		if (savedInstanceState == null) {
			Intent scanIntent = new Intent(SCAN_ACTION);
			scanIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			// The scanner is a separate app; without one there is nothing to do here.
			if (scanIntent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(scanIntent, REQUEST_SCAN);
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request, or a scan the user cancelled, ends the screen without checking the
		// stop.
		if (requestCode != REQUEST_SCAN || resultCode != RESULT_OK) {
			finish();
			return;
		}
		String code = data.getStringExtra(SCAN_RESULT);
		FreedomSecurityApp app = (FreedomSecurityApp) getApplication();

		if (FreedomSecurityApp.isOnline()) {
			// The request starts before the progress dialog is shown; the handler's callbacks
			// dismiss the dialog when the reply comes.
			FSApiClient.checkGuardStop(app.getCurrentPropertyId(), mTourId, mStopId, code, mResponseHandler);
			mProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_report_stop));
			mProgressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
		} else {
			// The stored action holds every value the online call takes: property, tour, stop, and
			// the scanned code as uid. The stop can therefore be checked later.
			StoredAction action = new StoredAction();
			action.setActionType(StoredAction.StoredActionType.StopCheckActionType);
			action.setPropertyId(app.getCurrentPropertyId());
			action.setTourId(mTourId);
			action.setStopId(mStopId);
			action.setUid(code);
			ActionStore.saveAction(action, app.getCurrentUser());
			AlertDialogFragment.newInstance(getString(R.string.success), getString(R.string.action_saved))
					.show(getSupportFragmentManager(), TAG);
		}
	}

	@Override
	public void notifySuccess() {
		// mProgressDialog is set only on the online path. The null check covers a callback when no
		// dialog was shown.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		AlertDialogFragment.newInstance(getString(R.string.success), getString(R.string.report_stop_success))
				.show(getSupportFragmentManager(), TAG);
	}

	@Override
	public void notifyFail(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		AlertDialogFragment.newInstance(getString(R.string.error), message).show(getSupportFragmentManager(), TAG);
	}
}
