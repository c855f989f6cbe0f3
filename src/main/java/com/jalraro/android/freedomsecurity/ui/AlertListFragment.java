/*
 * Lists conversations on top of BaseListFragment. It creates an AlertAdapter, loads with an
 * AlertLoader built on the application context, and hands loaded data to the adapter. The id of a
 * tapped conversation goes to the host's callbacks.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalraro.android.freedomsecurity.adapter.AlertAdapter;
import com.jalraro.android.freedomsecurity.entity.Conversation;
import com.jalraro.android.freedomsecurity.loader.AlertLoader;

import java.util.List;

/**
 * The user's conversations.
 */
public class AlertListFragment extends BaseListFragment<Conversation> {

	AlertAdapter mAdapter;

	@Override
	protected ListAdapter createAdapter() {
		mAdapter = new AlertAdapter(getActivity());
		return mAdapter;
	}

	@Override
	public Loader<List<Conversation>> onCreateLoader(int id, Bundle args) {
		// The loader gets the application context, so it holds no reference to the activity.
		return new AlertLoader(getActivity().getApplicationContext());
	}

	@Override
	protected void update(List<Conversation> conversations) {
		mAdapter.update(conversations);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		if (mCallbacks != null) {
			// The adapter's items are Conversation objects, so the tapped row's id comes straight
			// from getId.
			mCallbacks.onItemSelected(mAdapter.getItem(position).getId());
		}
	}
}
