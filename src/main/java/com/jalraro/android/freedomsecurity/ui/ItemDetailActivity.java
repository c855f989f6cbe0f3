/*
 * Base for detail screens that host a single fragment. A subclass calls the four-argument onCreate
 * instead of the usual one. That method sets the layout and turns on Up. On first creation it also
 * copies the intent's item_id into the fragment's arguments before adding the fragment to the
 * container. Up finishes the activity rather than navigating to a parent screen.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

/**
 * Hosts one detail fragment, handing it the intent's item_id as its argument; Up closes the
 * screen. Subclasses call onCreate(Bundle, int, int, Fragment) with their layout and container.
 */
public class ItemDetailActivity extends FreedomSecurityBaseActivity {

	public static final String ARG_ITEM_ID = "item_id";

	protected void onCreate(Bundle savedInstanceState, int layoutId, int containerId, Fragment fragment) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			// A missing extra gives 0.
			arguments.putInt(ARG_ITEM_ID, getIntent().getIntExtra(ARG_ITEM_ID, 0));
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the Up arrow enabled in onCreate.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
