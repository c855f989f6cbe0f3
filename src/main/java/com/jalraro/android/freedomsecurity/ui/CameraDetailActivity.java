/*
 * Hosts a CameraDetailFragment on its own screen and passes on the camera id from its intent. It
 * also offers a menu action that opens a date-time picker for choosing a recorded time.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.ui.dialog.DateTimePickerFragment;

public class CameraDetailActivity extends FreedomSecurityBaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_detail);


		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only on first creation: after recreation the fragment manager restores the existing
		// fragment, and adding again would stack a second one.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			// A missing extra falls back to 0.
			arguments.putInt(CameraDetailFragment.ARG_ITEM_ID,
					getIntent().getIntExtra(CameraDetailFragment.ARG_ITEM_ID, 0));
			CameraDetailFragment fragment = new CameraDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.camera_detail_container, fragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.camera_detail_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch(item.getItemId()){
			default:
				handled = super.onOptionsItemSelected(item);
				break;

			case R.id.action_camera_history:
				// Handled here, so the superclass is not consulted for this item.
				DialogFragment newFragment = new DateTimePickerFragment();
				newFragment.show(getSupportFragmentManager(), DateTimePickerFragment.TAG);
				handled = true;
				break;
		}

		return handled;
	}
}
