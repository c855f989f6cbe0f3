/*
 * Lists the current property's cameras. CameraLoader fetches them using the app. update stores an
 * id-to-camera map in the app before giving the list to CameraAdapter. onPause stops every stream,
 * and onResume rebinds the rows.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalraro.android.freedomsecurity.adapter.CameraAdapter;
import com.jalraro.android.freedomsecurity.entity.Camera;
import com.jalraro.android.freedomsecurity.loader.CameraLoader;

import java.util.HashMap;
import java.util.List;

/**
 * The current property's cameras, each row playing its live stream. The loaded cameras are kept
 * in the application, keyed by id, for the detail and report screens.
 */
public class CameraListFragment extends BaseListFragment<Camera> {

	CameraAdapter mAdapter;

	@Override
	protected ListAdapter createAdapter() {
		mAdapter = new CameraAdapter(getActivity());
		return mAdapter;
	}

	@Override
	public Loader<List<Camera>> onCreateLoader(int id, Bundle args) {
		return new CameraLoader(getActivity().getApplicationContext(), getApp());
	}

	@Override
	protected void update(List<Camera> cameras) {
		// A fresh map replaces the app's whole camera set. A null list gives an empty map, and
		// when two cameras share an id the later one wins.
		HashMap<Integer, Camera> cameraMap = new HashMap<Integer, Camera>();
		if (cameras != null) {
			for (Camera camera : cameras) {
				cameraMap.put(camera.getId(), camera);
			}
		}
		getApp().setCameras(cameraMap);
		mAdapter.update(cameras);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		if (mCallbacks != null) {
			// The adapter's items are CameraAdapterItem objects, so the id comes from the wrapped
			// camera.
			mCallbacks.onItemSelected(mAdapter.getItem(position).getCamera().getId());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binding the rows again restarts the streams stopped in onPause.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping every stream here keeps them from running while the screen is not in the
		// foreground.
		mAdapter.stopAllCameras();
	}
}
