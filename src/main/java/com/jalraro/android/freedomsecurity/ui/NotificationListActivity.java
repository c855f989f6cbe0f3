/*
 * Notification list screen inside the drawer navigation. PlaceholderFragment loads the
 * notifications with NotificationLoader. On a tap it sends the notification's incident id, not its
 * own id, through BaseListFragment.Callbacks. onItemSelected then opens IncidentDetailActivity on
 * that incident. Unlike the incident list, this screen keeps the inherited options menu handling
 * as it is.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.adapter.NotificationAdapter;
import com.jalraro.android.freedomsecurity.entity.Notification;
import com.jalraro.android.freedomsecurity.loader.NotificationLoader;

import java.util.List;

/**
 * The user's notifications; a tap opens the incident the notification is about.
 */
public class NotificationListActivity extends DrawerNavigationActivity implements BaseListFragment.Callbacks {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_notification_list);

		// Skipped on recreation, when the fragment manager has already restored the list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment())
					.commit();
		}
	}

	@Override
	public void onItemSelected(int incidentId) {
		Intent detailIntent = new Intent(this, IncidentDetailActivity.class);
		detailIntent.putExtra(IncidentDetailFragment.ARG_ITEM_ID, incidentId);
		startActivity(detailIntent);
	}

	/**
	 * The notification list, filled by NotificationLoader.
	 */
	public static class PlaceholderFragment extends BaseListFragment<Notification> {

		NotificationAdapter mAdapter;

		@Override
		protected ListAdapter createAdapter() {
			mAdapter = new NotificationAdapter(getActivity());
			return mAdapter;
		}

		@Override
		public Loader<List<Notification>> onCreateLoader(int id, Bundle args) {
			// Built with only the application context, without getApp(), unlike the other list
			// loaders here.
			return new NotificationLoader(getActivity().getApplicationContext());
		}

		@Override
		protected void update(List<Notification> notifications) {
			mAdapter.update(notifications);
		}

		@Override
		public void onListItemClick(ListView listView, View view, int position, long id) {
			// getIncidentId rather than getId, because the activity's onItemSelected treats the
			// number as an incident id.
			mCallbacks.onItemSelected(mAdapter.getItem(position).getIncidentId());
		}
	}
}
