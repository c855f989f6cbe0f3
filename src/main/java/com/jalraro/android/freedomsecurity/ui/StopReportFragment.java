/*
 * Shows the report form for a stop: a tappable photo area and a submit button, while the picture
 * path and the tour and stop ids are held by StopReportActivity. Tapping the photo opens the file
 * chooser directly on devices without a camera, and otherwise opens a dialog offering file or
 * camera. The activity handles that choice and then calls setPic. Submitting resolves coordinates
 * from the activity's location, then the last network fix, then the current property. The check is
 * then sent through FSApiClient when online or stored as a StoredAction when offline. The response
 * handler reports back through notifySuccess and notifyFail, which close the progress dialog and
 * show the result.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.annotation.TargetApi;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.Property;
import com.jalraro.android.freedomsecurity.entity.StoredAction;
import com.jalraro.android.freedomsecurity.network.ActionStore;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.CheckGuardStopResponseHandler;
import com.jalraro.android.freedomsecurity.network.responsehandler.IResponseListener;
import com.jalraro.android.freedomsecurity.ui.dialog.AlertDialogFragment;
import com.jalraro.android.freedomsecurity.ui.dialog.PickPictureDialogFragment;
import com.jalraro.android.freedomsecurity.ui.dialog.ProgressDialogFragment;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;
import com.jalraro.android.freedomsecurity.util.LogUtils;

/**
 * Fragment for the view to report a stop including the photo and submit button
 */
public class StopReportFragment extends Fragment implements IResponseListener {
    private static final String TAG = StopReportFragment.class.getSimpleName();

    TextView mTapHint;
    ImageView mPhoto;
    Button mSubmitBtn;
    CheckGuardStopResponseHandler mResponseHandler;
    /**
     * The host activity, set again in onActivityCreated each time this retained fragment is
     * attached to a new one.
     */
    StopReportActivity activity;
    ProgressDialogFragment mProgressDialog;
    FreedomSecurityApp app;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null path is saved. A restore without it reads back null.
        if (activity.mCurrentPicturePath != null) {
            outState.putString(StopReportActivity.FILE_PATH, activity.mCurrentPicturePath);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained fragment is created once but attached to each new activity after a rotation,
        // so the activity and the saved path are taken up here, for every activity.
        activity = (StopReportActivity) getActivity();
        if (savedInstanceState != null) {
            // Copies the saved path into the new activity, whose own field starts null after
            // recreation.
            activity.mCurrentPicturePath = savedInstanceState.getString(StopReportActivity.FILE_PATH);
        }
        // The preview is loaded only after the next layout, when mPhoto has a real width and
        // height to scale to.
        if ((((StopReportActivity) getActivity()).mCurrentPicturePath != null) && (mPhoto != null)) {
            ViewTreeObserver vto = mPhoto.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    setPic();
                    // The listener removes itself so that setPic runs once per attach rather than
                    // on every later layout. The removal method has a different name before API
                    // 16.
                    ViewTreeObserver obs = mPhoto.getViewTreeObserver();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stop_report, container, false);
        app = (FreedomSecurityApp) getActivity().getApplication();
        mResponseHandler = new CheckGuardStopResponseHandler();
        mResponseHandler.setListener(this);
        mTapHint = (TextView) rootView.findViewById(R.id.report_incident_txt_hint);
        mPhoto = (ImageView) rootView.findViewById(R.id.report_incident_img_photo);
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a camera the picker dialog is skipped and the activity's file chooser
                // opens directly.
                if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    ((StopReportActivity) getActivity()).onFileOptionClick(null);
                } else {
                    PickPictureDialogFragment.newInstance().show(getFragmentManager(), TAG);
                }
            }
        });

        mSubmitBtn = (Button) rootView.findViewById(R.id.report_incident_btn);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String latitude;
                String longitude;

                // Prefers a location the activity already holds. Next it tries the last known
                // network fix, but only when that provider exists on the device.
                if (activity.location == null && activity.locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    activity.location = activity.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (activity.location == null) {
                    LogUtils.debug(TAG, "Using Property location");
                    // Falls back to the current property's stored coordinates, and a missing value
                    // is sent as an empty string.
                    Property property = app.getProperties().get(app.getCurrentPropertyId());

                    if (property.getLatitude() != null) {
                        latitude = property.getLatitude();
                    } else {
                        latitude = "";
                    }

                    if (property.getLongitude() != null) {
                        longitude = property.getLongitude();
                    } else {
                        longitude = "";
                    }
                } else {
                    LogUtils.debug(TAG, "Got location from LocationManager: " + activity.location);
                    // Device coordinates are sent as the decimal strings that Double.toString
                    // gives, e.g. 40.4168.
                    latitude = Double.toString(activity.location.getLatitude());
                    longitude = Double.toString(activity.location.getLongitude());
                }

                if (FreedomSecurityApp.isOnline()) {
                    mProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_report_stop));
                    mProgressDialog.show(getFragmentManager(), ProgressDialogFragment.TAG);

                    // The picture path may be null when no photo was chosen, and it is passed
                    // along unchanged.
                    FSApiClient.checkGuardStopWithPhoto(app.getCurrentPropertyId(), activity.mTourId,
                            activity.mStopId, latitude, longitude,
                            activity.mCurrentPicturePath, mResponseHandler);
                } else {
                    // Offline, the same fields are queued as a StoredAction under the current
                    // user, and a saved-action dialog is shown instead of a progress dialog.
                    StoredAction action = new StoredAction();
                    action.setActionType(StoredAction.StoredActionType.StopCheckWithPhotoActionType);
                    action.setPropertyId(app.getCurrentPropertyId());
                    action.setTourId(activity.mTourId);
                    action.setStopId(activity.mStopId);
                    action.setAttachmentPath(activity.mCurrentPicturePath);
                    action.setLatitude(latitude);
                    action.setLongitude(longitude);
                    ActionStore.saveAction(action, app.getCurrentUser());
                    AlertDialogFragment.newInstance(getString(R.string.success), getString(R.string.action_saved))
                        .show(getFragmentManager(), TAG);
                }
            }
        });
        // Retained across rotation. The new activity is picked up in onActivityCreated, while
        // onCreateView rebuilds the views.
        setRetainInstance(true);
        return rootView;
    }

    /**
     * Sets the picture in the fragment layout
     */
    public void setPic() {
        // Hides the tap hint once a picture is shown.
        mTapHint.setVisibility(View.GONE);

        // Starts a worker task that loads the activity's current picture into mPhoto, given the
        // view's current width and height.
        BitmapUtil.BitmapFileWorkerTask task = new BitmapUtil.BitmapFileWorkerTask(mPhoto, mPhoto.getWidth(),
                mPhoto.getHeight());
        task.execute(((StopReportActivity) getActivity()).mCurrentPicturePath);
    }

    @Override
    public void notifySuccess() {
        // After the screen was left, the reply has nowhere to be shown.
        if (!isAdded()) {
            return;
        }
        // Null when no online submit was started from this fragment.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        AlertDialogFragment.newInstance(getString(R.string.success), getString(R.string.report_stop_success))
            .show(getFragmentManager(), TAG);
    }

    @Override
    public void notifyFail(String error) {
        // After the screen was left, the reply has nowhere to be shown.
        if (!isAdded()) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        AlertDialogFragment.newInstance(getString(R.string.error), error).show(getFragmentManager(), TAG);
    }
}
