/*
 * Lists the stops of one guard tour and reports taps to the hosting activity. The tour id is read
 * from the arguments in onCreate, before the loader is created, and then passed to StopLoader. The
 * loaded list reaches the adapter through update. A tap sends the tapped stop's id together with
 * the tour id through Callbacks.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalraro.android.freedomsecurity.adapter.StopAdapter;
import com.jalraro.android.freedomsecurity.entity.Stop;
import com.jalraro.android.freedomsecurity.loader.StopLoader;

import java.util.List;

/**
 * The stops of the guard tour in the item_id argument. The loader restarts with the fragment, so
 * the stops reload when the user comes back from a check.
 */
public class GuardTourDetailFragment extends BaseListFragment<Stop> {

	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * Told which stop of which tour was tapped.
	 */
	public interface Callbacks {
		public void onItemSelected(int stopId, int guardTourId);
	}

	private Callbacks mStopCallbacks;
	StopAdapter mAdapter;
	private int mGuardTourId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException at attach time if the host does not implement
		// Callbacks, so every host activity must.
		mStopCallbacks = (Callbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set, as ItemDetailActivity does. A missing item_id reads as 0.
		mGuardTourId = getArguments().getInt(ARG_ITEM_ID);
	}

	@Override
	protected ListAdapter createAdapter() {
		mAdapter = new StopAdapter(getActivity());
		return mAdapter;
	}

	@Override
	public Loader<List<Stop>> onCreateLoader(int id, Bundle args) {
		return new StopLoader(getActivity().getApplicationContext(), getApp(), mGuardTourId);
	}

	@Override
	protected void update(List<Stop> stops) {
		mAdapter.update(stops);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// The stop id comes from the adapter's item, not from the row id the list passes in, and
		// the tour id comes from this fragment's arguments.
		mStopCallbacks.onItemSelected(mAdapter.getItem(position).getId(), mGuardTourId);
	}
}
