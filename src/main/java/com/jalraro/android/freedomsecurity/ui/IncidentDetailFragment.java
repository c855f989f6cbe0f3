/*
 * Shows one incident: its property's name, address and phone, the sender, the body and an optional
 * attachment image, above a list of comments. The incident ID comes from the fragment arguments.
 * An IncidentDetailLoader fetches the incident, and onLoadFinished fills the views and the
 * CommentAdapter. The ListFragment's own list view is nested inside a custom layout. The detail
 * area stays invisible, with the list's progress indicator showing, until the load finishes; a
 * failed load shows an error alert instead.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.adapter.CommentAdapter;
import com.jalraro.android.freedomsecurity.entity.Incident;
import com.jalraro.android.freedomsecurity.loader.IncidentDetailLoader;
import com.jalraro.android.freedomsecurity.ui.dialog.AlertDialogFragment;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;
import com.jalraro.android.freedomsecurity.util.HandlerHelper;

public class IncidentDetailFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Incident> {

	private static final String TAG = IncidentDetailFragment.class.getSimpleName();

	// The fragment argument representing the incident ID that this fragment
	// represents.
	public static final String ARG_ITEM_ID = "item_id";

	// Incident detail views
	TextView mBuildingName;
	TextView mBuildingAddress;
	TextView mBuildingPhone;
	TextView mIncidentSender;
	TextView mIncidentBody;
	ViewGroup mMainContentFrame;
	ImageView mAttachment;

	// Incident ID
	private int mItemId;

	// Adapter that is backing the comment list
	CommentAdapter mAdapter;

	public IncidentDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be set before the fragment is created. Without the ID key, mItemId stays
		// 0 and the loader is asked for that ID.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItemId = getArguments().getInt(ARG_ITEM_ID);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Create an empty adapter we will use to display the loaded data.
		mAdapter = new CommentAdapter(getActivity());
		setListAdapter(mAdapter);
		setListShown(false);

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view from ListFragment holds both the list and the progress container that
		// setListShown switches. It is kept whole and inserted at index 0 of the layout's frame,
		// beneath any sibling views in that frame.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_incident_detail, container, false);

		// Put the list view in the frame
		FrameLayout frame = (FrameLayout) parent.findViewById(R.id.incident_detail_frame_list);
		mMainContentFrame = (ViewGroup) parent.findViewById(R.id.incident_detail_view_group_main);
		frame.addView(v, 0);

		// Other properties detail views
		mBuildingName = (TextView) parent.findViewById(R.id.incident_detail_txt_building_name);
		mBuildingAddress = (TextView) parent.findViewById(R.id.incident_detail_txt_building_address);
		mBuildingPhone = (TextView) parent.findViewById(R.id.incident_detail_txt_building_phone);
		mIncidentSender = (TextView) parent.findViewById(R.id.incident_detail_txt_sender);
		mIncidentBody = (TextView) parent.findViewById(R.id.incident_detail_txt_body);

		// Hidden until data arrives, so the empty detail fields are not shown.
		mMainContentFrame.setVisibility(View.INVISIBLE);

		mAttachment = (ImageView) parent.findViewById(R.id.incident_detail_img_attachment);

		return parent;
	}

	@Override
	public Loader<Incident> onCreateLoader(int id, Bundle args) {
		// The application context is used so that the loader, which can outlive this fragment,
		// does not hold the activity.
		return new IncidentDetailLoader(getActivity().getApplicationContext(), mItemId);
	}

	@Override
	public void onLoadFinished(final Loader<Incident> loader, Incident incident) {
		mMainContentFrame.setVisibility(View.VISIBLE);

		// Show the list
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
		// Fragment transactions, including showing a dialog fragment, are not allowed directly
		// inside onLoadFinished. The error alert is therefore posted to the handler to run
		// afterwards.
		if (((IncidentDetailLoader) loader).isFailed()) {
			HandlerHelper.getHandlerInstance().post(new Runnable() {
				@Override
				public void run() {
					AlertDialogFragment.newInstance(getString(R.string.error),
							((IncidentDetailLoader) loader).getErrorMessage()).show(getFragmentManager(),
							TAG);
				}
			});
		} else {
			// Comments are only pushed to the adapter when there is at least one; otherwise the
			// list keeps its previous contents.
			if (incident != null && incident.getComments() != null && incident.getComments().size() > 0) {
				mAdapter.update(incident.getComments());
			}

			// Display other properties
			if (incident.getProperty() != null) {
				mBuildingName.setText(incident.getProperty().getName());
				mBuildingAddress.setText(incident.getProperty().getAddress());
				mBuildingPhone.setText(incident.getProperty().getPhone());
			}

			mIncidentSender.setText(incident.getSender());
			mIncidentBody.setText(incident.getBody());

			if (incident.getAttachmentURL() != null && incident.getAttachmentURL().length() > 0) {

				mAttachment.setVisibility(View.VISIBLE);

				// Load attachment image using bitmap utility
				BitmapUtil.BitmapStreamWorkerTask task = new BitmapUtil.BitmapStreamWorkerTask(
						mAttachment, mAttachment.getWidth() * 2, mAttachment.getHeight() * 2);
				task.execute(incident.getAttachmentURL());
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Incident> incident) {

	}
}
