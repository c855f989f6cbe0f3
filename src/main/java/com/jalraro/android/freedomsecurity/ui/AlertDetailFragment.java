/*
 * Shows the messages of one alert in a list. The alert id arrives in the fragment arguments, and a
 * MessageLoader built from that id fetches the messages. The result either fills the adapter or,
 * when the loader reports failure, raises an error dialog. onCreate must read the id before
 * onActivityCreated starts the loader, because onCreateLoader reads mItemId.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.adapter.AlertDetailAdapter;
import com.jalraro.android.freedomsecurity.entity.Message;
import com.jalraro.android.freedomsecurity.loader.BaseLoader;
import com.jalraro.android.freedomsecurity.loader.MessageLoader;
import com.jalraro.android.freedomsecurity.ui.dialog.AlertDialogFragment;
import com.jalraro.android.freedomsecurity.util.HandlerHelper;

import java.util.List;

public class AlertDetailFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Message>>{
    private static final String TAG = AlertDetailFragment.class.getSimpleName();

    public static final String ARG_ITEM_ID = "item_id";

    AlertDetailAdapter mAdapter;

    /**
     * Stays 0 when the arguments lack ARG_ITEM_ID, and the loader is then built with id 0.
     */
    private int mItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments to have been set with setArguments, as the list activities do before
        // showing this fragment.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItemId = getArguments().getInt(ARG_ITEM_ID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new AlertDetailAdapter(getActivity());
        setListAdapter(mAdapter);
        // The list starts hidden, with the progress indicator shown, until onLoadFinished reveals
        // it.
        setListShown(false);

        // Loader id 0 is the only loader here. initLoader reuses an existing loader with that id
        // across configuration changes instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public Loader<List<Message>> onCreateLoader(int id, Bundle args) {
        // The application context is used so the loader does not hold on to the activity.
        return new MessageLoader(getActivity().getApplicationContext(), mItemId);
    }

    @Override
    public void onLoadFinished(final Loader<List<Message>> loader, List<Message> data) {
        // The list is animated in only while resumed; otherwise it appears without animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        // On failure the adapter is not updated, so the list keeps whatever it showed before.
        if(((BaseLoader)loader).isFailed()){
            // Showing the dialog is posted instead of done inline, because a fragment transaction
            // such as DialogFragment.show is not allowed inside a loader callback.
            HandlerHelper.getHandlerInstance().post(new Runnable() {

                @Override
                public void run() {
                    AlertDialogFragment.newInstance(getString(R.string.error),((BaseLoader)loader).getErrorMessage() ).show(getFragmentManager(), TAG);
                }
            });
        }else{

        mAdapter.update(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Message>> loader) {
    }


}
