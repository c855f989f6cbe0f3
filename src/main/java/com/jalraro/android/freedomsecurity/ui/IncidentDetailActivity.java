/*
 * Incident detail screen. It gives its layout, its container and a new IncidentDetailFragment to
 * ItemDetailActivity, which copies the intent's item_id into the fragment's arguments.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.os.Bundle;

import com.jalraro.android.freedomsecurity.R;

/**
 * Hosts an IncidentDetailFragment for the incident id in the intent.
 */
public class IncidentDetailActivity extends ItemDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.activity_incident_detail, R.id.container, new IncidentDetailFragment());
	}
}
