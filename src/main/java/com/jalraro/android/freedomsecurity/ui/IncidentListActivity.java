/*
 * Incident list screen inside the drawer navigation. onCreate adds PlaceholderFragment, which
 * loads the incidents with IncidentLoader and sends a tapped row's incident id back to this
 * activity through BaseListFragment.Callbacks. onItemSelected then starts IncidentDetailActivity
 * with that id as the item id. The toolbar's incident button is marked to show which screen is
 * open.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.adapter.IncidentAdapter;
import com.jalraro.android.freedomsecurity.entity.Incident;
import com.jalraro.android.freedomsecurity.loader.IncidentLoader;

import java.util.List;

/**
 * The incidents of the current property; a tap opens the incident.
 */
public class IncidentListActivity extends DrawerNavigationActivity implements BaseListFragment.Callbacks {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_incident_list);

		// Only on first creation. After recreation the fragment manager restores the fragment, and
		// adding it again would stack a second list in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment())
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Called first so that the toolbar items are bound before one of them is marked.
		super.onCreateOptionsMenu(menu);
		if (mToolbar != null) {
			mToolbar.markButtonSelected(R.id.action_incident);
		}
		// The toolbar marks this screen instead of an options menu.
		return false;
	}

	@Override
	public void onItemSelected(int id) {
		Intent detailIntent = new Intent(this, IncidentDetailActivity.class);
		// The key must be the one ItemDetailActivity reads with getIntExtra; any other key leaves
		// the fragment with id 0.
		detailIntent.putExtra(IncidentDetailFragment.ARG_ITEM_ID, id);
		startActivity(detailIntent);
	}

	/**
	 * The incident list, filled by IncidentLoader.
	 */
	public static class PlaceholderFragment extends BaseListFragment<Incident> {

		IncidentAdapter mAdapter;

		@Override
		protected ListAdapter createAdapter() {
			mAdapter = new IncidentAdapter(getActivity());
			return mAdapter;
		}

		@Override
		public Loader<List<Incident>> onCreateLoader(int id, Bundle args) {
			return new IncidentLoader(getActivity().getApplicationContext(), getApp());
		}

		@Override
		protected void update(List<Incident> incidents) {
			mAdapter.update(incidents);
		}

		@Override
		public void onListItemClick(ListView listView, View view, int position, long id) {
			// The incident's own id is sent, not the row id the list passes in.
			mCallbacks.onItemSelected(mAdapter.getItem(position).getId());
		}
	}
}
