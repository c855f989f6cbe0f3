package com.jalraro.android.freedomsecurity.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.jalraro.android.freedomsecurity.R;

/**
 * Hosts an IncidentDetailFragment for the incident id in the intent.
 */
public class IncidentDetailActivity extends FreedomSecurityBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incident_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putInt(IncidentDetailFragment.ARG_ITEM_ID,
					getIntent().getIntExtra(IncidentDetailFragment.ARG_ITEM_ID, 0));
			IncidentDetailFragment fragment = new IncidentDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
