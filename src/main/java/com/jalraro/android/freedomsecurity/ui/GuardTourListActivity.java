package com.jalraro.android.freedomsecurity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Menu;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.ui.dialog.PickStopReportOptionDialogFragment;

/**
 * An activity representing a list of guard tours. On handsets, touching an
 * item leads to a {@link GuardTourDetailActivity}; when the detail container
 * is present, the list and the details are shown side-by-side.
 * <p>
 * The list of items is a {@link GuardTourListFragment} and the item details
 * (if present) is a {@link GuardTourDetailFragment}.
 */
public class GuardTourListActivity extends DrawerNavigationActivity implements
		GuardTourListFragment.Callbacks, GuardTourDetailFragment.Callbacks,
		PickStopReportOptionDialogFragment.PickPatrolCheckDialogListener {
	/**
	 * Dialog tag for the stop option picker.
	 */
	private static final String TAG = GuardTourListActivity.class.getSimpleName();

	/**
	 * Whether or not the activity is in two-pane mode.
	 */
	private boolean mTwoPane;
	/**
	 * Stop and tour chosen in the detail pane, read later by the option dialog callbacks. This
	 * class's private mTwoPane hides the base class's protected field of the same name, and only
	 * the private one is set here.
	 */
	int mStopId;
	int mGuardTourId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_guard_tour_list);
		if (savedInstanceState != null) {
			mStopId = savedInstanceState.getInt("stop_id");
			mGuardTourId = savedInstanceState.getInt("tour_id");
		}

		// The mode is decided only by whether the layout has a detail container.
		if (findViewById(R.id.guard_tour_detail_container) != null) {
			// The detail container view will be present only in the
			// large-screen layouts. If this view is present, then the
			// activity should be in two-pane mode.
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((GuardTourListFragment) getSupportFragmentManager().findFragmentById(R.id.guard_tour_list))
					.setActivateOnItemClick(true);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		if (mToolbar != null) {
			mToolbar.markButtonSelected(R.id.action_guard_tour);
		}

		// Returning false keeps the options menu from being shown; the toolbar marks this screen's
		// button instead.
		return false;
	}

	/**
	 * Callback method from {@link GuardTourListFragment.Callbacks} indicating
	 * that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(int id) {
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putInt(GuardTourDetailFragment.ARG_ITEM_ID, id);
			GuardTourDetailFragment fragment = new GuardTourDetailFragment();
			fragment.setArguments(arguments);
			// Replace, not add, so the container holds only one detail fragment at a time.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.guard_tour_detail_container, fragment).commit();

		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(getApplicationContext(), GuardTourDetailActivity.class);
			detailIntent.putExtra(GuardTourDetailFragment.ARG_ITEM_ID, id);
			startActivity(detailIntent);
		}
	}

	/**
	 * Callback method from {@link GuardTourDetailFragment.Callbacks} indicating
	 * that the stop with the given ID was selected.
	 */
	@Override
	public void onItemSelected(int stopId, int guardTourId) {
		mStopId = stopId;
		// Stored before the dialog is shown, since the dialog's callbacks read these fields.
		mGuardTourId = guardTourId;

		// Display option window (Photo report or QR code scan)
		PickStopReportOptionDialogFragment.newInstance().show(getSupportFragmentManager(), TAG);
	}

	@Override
	public void onQrCodeOptionClick(DialogFragment dialog) {

		// Go to Scanner screen
		Intent scanIntent = new Intent(this, ScanActivity.class);
		// Same extras and keys as GuardTourDetailActivity uses for the scanner.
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
}
