package com.jalraro.android.freedomsecurity.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.jalraro.android.freedomsecurity.R;

/**
 * Hosts an AlertDetailFragment for the conversation id in the intent.
 */
public class AlertDetailActivity extends FreedomSecurityBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putInt(AlertDetailFragment.ARG_ITEM_ID,
					getIntent().getIntExtra(AlertDetailFragment.ARG_ITEM_ID, 0));
			AlertDetailFragment fragment = new AlertDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.alert_detail_container, fragment).commit();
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
