/*
 * Delegates to the inherited onCreate overload with this screen's layout, container id and a new
 * AlertDetailFragment.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.os.Bundle;

import com.jalraro.android.freedomsecurity.R;

/**
 * Hosts an AlertDetailFragment for the conversation id in the intent.
 */
public class AlertDetailActivity extends ItemDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.activity_alert_detail, R.id.alert_detail_container, new AlertDetailFragment());
	}
}
