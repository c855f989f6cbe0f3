/*
 * Gives list screens a shared load cycle. onActivityCreated sets the subclass adapter, hides the
 * list and starts loader 0 with this fragment as callbacks. onLoadFinished shows the list, then
 * either posts an error dialog with the loader's message or passes the data to update. Subclasses
 * supply createAdapter, onCreateLoader and update, and report taps through mCallbacks, which
 * onAttach sets when the activity implements Callbacks.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.loader.BaseLoader;
import com.jalraro.android.freedomsecurity.ui.dialog.AlertDialogFragment;
import com.jalraro.android.freedomsecurity.util.HandlerHelper;

import java.util.List;

/**
 * A list filled by one BaseLoader; a failed load shows the loader's message. A host activity that
 * implements Callbacks is told which item was tapped.
 */
public abstract class BaseListFragment<E> extends ListFragment implements LoaderManager.LoaderCallbacks<List<E>> {

	private static final String TAG = BaseListFragment.class.getSimpleName();

	public interface Callbacks {
		public void onItemSelected(int id);
	}

	/**
	 * Stays null when the host activity does not implement Callbacks, so subclasses check it
	 * before reporting a tap.
	 */
	protected Callbacks mCallbacks;

	protected abstract ListAdapter createAdapter();

	/**
	 * Shows a successful load's data; null when the server sent an empty list.
	 */
	protected abstract void update(List<E> data);

	protected FreedomSecurityApp getApp() {
		return (FreedomSecurityApp) getActivity().getApplication();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof Callbacks) {
			mCallbacks = (Callbacks) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created before initLoader, so update always finds the subclass adapter
		// field set when data arrives.
		setListAdapter(createAdapter());
		setListShown(false);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onLoadFinished(final Loader<List<E>> loader, List<E> data) {
		// The show animation plays only while the fragment is resumed; results that arrive earlier
		// make the list appear at once.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
		// The cast requires every loader returned by onCreateLoader to be a BaseLoader.
		if (((BaseLoader) loader).isFailed()) {
			// Posted, as a dialog may not be shown inside onLoadFinished.
			HandlerHelper.getHandlerInstance().post(new Runnable() {
				@Override
				public void run() {
					AlertDialogFragment.newInstance(getString(R.string.error), ((BaseLoader) loader).getErrorMessage())
							.show(getFragmentManager(), TAG);
				}
			});
		} else {
			update(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<E>> loader) {
	}

	/**
	 * In two-pane mode the tapped row stays marked.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}
}
