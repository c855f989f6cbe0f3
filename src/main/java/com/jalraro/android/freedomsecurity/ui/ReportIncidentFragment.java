/*
 * Runs the incident report form: a photo area, a notes field and a submit button. The picture
 * path, camera id and location all live on the hosting ReportIncidentActivity, and this fragment
 * reads them from there. Tapping the photo opens either the file chooser or the pick-picture
 * dialog, and the activity calls setPic back once a picture is chosen. Submitting first works out
 * coordinates, then sends the report online with a progress dialog or, when offline, saves it
 * through ActionStore as a StoredAction. Because the fragment is retained, onActivityCreated has
 * to rebind the activity field after every recreation before the save and submit code uses it.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.Property;
import com.jalraro.android.freedomsecurity.entity.StoredAction;
import com.jalraro.android.freedomsecurity.network.ActionStore;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.IResponseListener;
import com.jalraro.android.freedomsecurity.network.responsehandler.SendIncidentResponseHandler;
import com.jalraro.android.freedomsecurity.ui.dialog.AlertDialogFragment;
import com.jalraro.android.freedomsecurity.ui.dialog.PickPictureDialogFragment;
import com.jalraro.android.freedomsecurity.ui.dialog.ProgressDialogFragment;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;
import com.jalraro.android.freedomsecurity.util.LogUtils;

public class ReportIncidentFragment extends Fragment implements IResponseListener {

    private static final String TAG = ReportIncidentFragment.class.getSimpleName();
    static final int REQUEST_IMAGE_CAPTURE = 1;
    FreedomSecurityApp app;
    ImageView mPhoto;
    Button mSubmitBtn;
    TextView mTapHint;
    EditText mNotes;
    ProgressDialogFragment mProgressDialog;
    SendIncidentResponseHandler mResponseHandler;
    /**
     * Set in onActivityCreated and read by onSaveInstanceState and the submit handler, so both
     * depend on that method having run for the current activity.
     */
    ReportIncidentActivity activity;

    public ReportIncidentFragment() {
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained fragment is created once but attached to each new activity after a rotation,
        // so the activity and the saved path are taken up here, for every activity.
        activity = (ReportIncidentActivity)getActivity();
        if (savedInstanceState != null) {
            // When the state was saved without a path, the key is absent, getString gives null,
            // and the activity's path becomes null.
            activity.mCurrentPicturePath = savedInstanceState.getString(ReportIncidentActivity.FILE_PATH);
        }

        // Check if we have a picture to show and the PhotoView is initialized
        if (((ReportIncidentActivity)getActivity()).mCurrentPicturePath != null && mPhoto != null) {

            // Waits for the view to get sized so we have the photo display
            // dimensions when displaying the bitmap.
            final ViewTreeObserver vto = mPhoto.getViewTreeObserver();
            // setPic passes the view's width and height to the decoding task, and those are only
            // known once layout has happened. The listener therefore waits for the first layout
            // pass.
            vto.addOnGlobalLayoutListener
                    (new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            setPic();
                            ViewTreeObserver obs = mPhoto.getViewTreeObserver();

                            // The listener is removed after its first run so the picture is
                            // decoded once. The removal method was renamed in API 16, hence the
                            // version split.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeOnGlobalLayoutListener(this);
                            } else {
                                obs.removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the path lets onActivityCreated put it back on the activity when it is recreated
        // with a saved state.
        if (activity.mCurrentPicturePath != null) {
            outState.putString(ReportIncidentActivity.FILE_PATH, activity.mCurrentPicturePath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_incident, container, false);

        // Kept so the submit handler can read the property list, the cameras and the current user.
        app = (FreedomSecurityApp)getActivity().getApplication();

        mResponseHandler = new SendIncidentResponseHandler();
        mResponseHandler.setListener(this);

        mNotes = (EditText) rootView.findViewById(R.id.report_incident_edit_notes);
        mTapHint = (TextView) rootView.findViewById(R.id.report_incident_txt_hint);
        mPhoto = (ImageView) rootView.findViewById(R.id.report_incident_img_photo);
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check if the device has a camera, otherwise, show the file picker
                if (!getActivity().getPackageManager().
                        hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    ((ReportIncidentActivity)getActivity()).onFileOptionClick(null);
                } else {
                    // The chosen option comes back to the activity through
                    // PickPictureDialogListener, not to this fragment.
                    PickPictureDialogFragment.newInstance().show(getFragmentManager(), TAG);
                }
            }
        });

        mSubmitBtn = (Button) rootView.findViewById(R.id.report_incident_btn);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This stays 0 when the activity got no camera extra, and 0 selects a plain
                // incident.
                int camId = ((ReportIncidentActivity) getActivity()).mCameraId;

                // The last network fix is tried only when no location has arrived yet and the
                // device has a network provider; the result may still be null.
                if (activity.location == null && activity.locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)){
                    activity.location = activity.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }


                // Each stays an empty string when its source value is null.
                String latitude = "";
                String longitude = "";
                if (activity.location == null) {
                    LogUtils.debug(TAG, "Using Property location");

                    // Without a fix, the coordinates come from the current property, looked up by
                    // its id in the app's property map.
                    Property property = app.getProperties().get(app.getCurrentPropertyId());
                    if (property.getLatitude() != null) {
                        latitude = property.getLatitude();
                    }

                    if (property.getLongitude() != null) {
                        longitude = property.getLongitude();
                    }
                } else {
                    LogUtils.debug(TAG, "Got location from LocationManager: " + activity.location);
                    // Coordinates are turned into text with Double.toString, so a latitude of 51.5
                    // is sent as "51.5".
                    latitude = Double.toString(activity.location.getLatitude());
                    longitude = Double.toString(activity.location.getLongitude());
                }

                if (FreedomSecurityApp.isOnline()) {
                    // Show the progress dialog
                    mProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_report_incident));
                    mProgressDialog.show(getFragmentManager(), ProgressDialogFragment.TAG);

                    // For a camera incident the camera's own coordinates replace whatever was
                    // worked out above, whatever the source.
                    if (camId > 0) {
                        latitude = app.getCameras().get(camId).getLatitude();
                        longitude = app.getCameras().get(camId).getLongitude();

                        FSApiClient.sendCameraIncident(
                                app.getCurrentPropertyId(),
                                camId,
                                mNotes.getText().toString(),
                                latitude,
                                longitude,
                                ((ReportIncidentActivity)getActivity()).mCurrentPicturePath,
                                mResponseHandler);
                    } else {
                        FSApiClient.sendIncident(
                                app.getCurrentPropertyId(),
                                mNotes.getText().toString(),
                                latitude,
                                longitude,
                                ((ReportIncidentActivity)getActivity()).mCurrentPicturePath,
                                mResponseHandler);
                    }
                } else {
                    // Offline, the report is stored to be sent later. It keeps the coordinates
                    // worked out above, because the camera swap happens only in the online branch.
                    StoredAction action = new StoredAction();
                    if (camId > 0) {
                        action.setActionType(StoredAction.StoredActionType.CameraIncidentActionType);
                        action.setCameraId(camId);
                    } else {
                        action.setActionType(StoredAction.StoredActionType.IncidentActionType);
                    }

                    action.setPropertyId(app.getCurrentPropertyId());
                    action.setAttachmentPath(((ReportIncidentActivity)getActivity()).mCurrentPicturePath);
                    action.setLatitude(latitude);
                    action.setLongitude(longitude);
                    action.setBody(mNotes.getText().toString());

                    // The action is saved together with the current user.
                    ActionStore.saveAction(action, app.getCurrentUser());

                    // Show successful message
                    AlertDialogFragment.newInstance(getString(R.string.success),
                            getString(R.string.action_saved))
                            .show(getFragmentManager(), TAG);
                }
            }
        });

        setRetainInstance(true);

        return rootView;
    }

    /**
     * Hides the tap hint and decodes the activity's current picture into the image view in a
     * background task, sized to the view's current width and height. The activity calls it after a
     * capture or a file choice, and the layout listener calls it after recreation.
     */
    public void setPic() {
        mTapHint.setVisibility(View.GONE);

        BitmapUtil.BitmapFileWorkerTask task =
                new BitmapUtil.BitmapFileWorkerTask(mPhoto, mPhoto.getWidth(), mPhoto.getHeight());

        task.execute(((ReportIncidentActivity)getActivity()).mCurrentPicturePath);
    }

    @Override
    public void notifySuccess() {
        // After the screen was left, the reply has nowhere to be shown.
        if (!isAdded()) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        AlertDialogFragment.newInstance(getString(R.string.success),
                getString(R.string.report_incident_success))
                .show(getFragmentManager(), TAG);
    }

    @Override
    public void notifyFail(String message) {
        // After the screen was left, the reply has nowhere to be shown.
        if (!isAdded()) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // The handler's message is shown unchanged under the error title.
        AlertDialogFragment.newInstance(getString(R.string.error), message).show(getFragmentManager(), TAG);
    }
}
