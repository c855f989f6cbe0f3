/*
 * Lists the current property's guard tours. GuardTourLoader loads them using the app object from
 * getApp(), and a tapped tour's id goes to the host through the inherited mCallbacks.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalraro.android.freedomsecurity.adapter.GuardTourAdapter;
import com.jalraro.android.freedomsecurity.entity.GuardTour;
import com.jalraro.android.freedomsecurity.loader.GuardTourLoader;

import java.util.List;

/**
 * The guard tours of the current property.
 */
public class GuardTourListFragment extends BaseListFragment<GuardTour> {

	GuardTourAdapter mAdapter;

	@Override
	protected ListAdapter createAdapter() {
		mAdapter = new GuardTourAdapter(getActivity());
		return mAdapter;
	}

	@Override
	public Loader<List<GuardTour>> onCreateLoader(int id, Bundle args) {
		return new GuardTourLoader(getActivity().getApplicationContext(), getApp());
	}

	@Override
	protected void update(List<GuardTour> guardTours) {
		mAdapter.update(guardTours);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// mCallbacks comes from BaseListFragment. While it is null, a tap is ignored.
		if (mCallbacks != null) {
			mCallbacks.onItemSelected(mAdapter.getItem(position).getId());
		}
	}
}
