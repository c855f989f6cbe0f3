package com.jalraro.android.freedomsecurity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.ui.dialog.PickStopReportOptionDialogFragment;

/**
 * An activity representing a single guard tour detail screen.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link GuardTourDetailFragment}.
 */
public class GuardTourDetailActivity extends FreedomSecurityBaseActivity implements
		GuardTourDetailFragment.Callbacks, PickStopReportOptionDialogFragment.PickPatrolCheckDialogListener {

	private static final String TAG = GuardTourDetailActivity.class.getSimpleName();

	/**
	 * Stop and tour last chosen. The option dialog callbacks read them, so onItemSelected sets
	 * them before showing the dialog.
	 */
	int mStopId;
	int mGuardTourId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guard_tour_detail);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// The item id defaults to 0 when the launching intent carries none.
			arguments.putInt(GuardTourDetailFragment.ARG_ITEM_ID, getIntent().getIntExtra(GuardTourDetailFragment.ARG_ITEM_ID, 0));
			GuardTourDetailFragment fragment = new GuardTourDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.guard_tour_detail_container, fragment)
					.commit();
		} else {
			mStopId = savedInstanceState.getInt("stop_id");
			mGuardTourId = savedInstanceState.getInt("tour_id");
		}
	}

	/**
	 * The ids are kept across recreation, since a restored option dialog calls back with them.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("stop_id", mStopId);
		outState.putInt("tour_id", mGuardTourId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			// This ID represents the Home or Up button.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onQrCodeOptionClick(DialogFragment dialog) {
		// Go to Scanner screen
		Intent scanIntent = new Intent(this, ScanActivity.class);
		// ScanActivity and StopReportActivity both receive the ids under the keys "tour_id" and
		// "stop_id".
		scanIntent.putExtra("tour_id", mGuardTourId);
		scanIntent.putExtra("stop_id", mStopId);
		startActivity(scanIntent);
	}

	@Override
	public void onPhotoOptionClick(DialogFragment dialog) {
		// Go to the capture screen
		Intent stopReportIntent = new Intent(this, StopReportActivity.class);
		stopReportIntent.putExtra("tour_id", mGuardTourId);
		stopReportIntent.putExtra("stop_id", mStopId);
		startActivity(stopReportIntent);
	}

	@Override
	public void onItemSelected(int stopId, int guardTourId) {
		mStopId = stopId;
		// Stored before the dialog is shown, since the dialog's callbacks read these fields.
		mGuardTourId = guardTourId;
		// Display option window (Photo report or QR code scan)
		PickStopReportOptionDialogFragment.newInstance().show(getSupportFragmentManager(), TAG);
	}

}
