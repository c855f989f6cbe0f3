package com.jalraro.android.freedomsecurity.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Menu;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.ui.dialog.AlertDialogFragment;
import com.jalraro.android.freedomsecurity.ui.dialog.PickPictureDialogFragment;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;

import java.io.File;
import java.io.IOException;

public class ReportIncidentActivity extends DrawerNavigationActivity
    implements PickPictureDialogFragment.PickPictureDialogListener {

    private static final String TAG = ReportIncidentActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult. It only needs to be distinct from other request codes this
     * activity starts.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Shared with ReportIncidentFragment, which reads it to display and send the picture and saves
     * and restores it across recreation.
     */
    String mCurrentPicturePath;
    /**
     * The picture chosen before the camera was opened, put back when the capture is cancelled.
     */
    String mPreviousPicturePath;
    /**
     * Stays 0 when the intent has no CAMERA_ID extra. The fragment treats only values above 0 as
     * a camera incident.
     */
    int mCameraId;
    public static final String FILE_PATH = "filePath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_report_incident);

        if (getIntent().hasExtra(FILE_PATH)) {
            mCurrentPicturePath = getIntent().getExtras().getString(FILE_PATH);
        }

        if (getIntent().hasExtra(CameraDetailFragment.CAMERA_ID)) {
            mCameraId = getIntent().getExtras().getInt(CameraDetailFragment.CAMERA_ID);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new ReportIncidentFragment())
                    .commit();
        }

        // Set up location manager to get current location
        initializeLocationManager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (mToolbar != null) {
            mToolbar.markButtonSelected(R.id.action_report_incident);
        }

        // Returning false keeps the options menu from being shown. Only the toolbar button
        // highlight is applied.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The camera wrote the photo to the path recorded in dispatchTakePictureIntent, so the
        // fragment only has to reload it.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            ReportIncidentFragment fragment = (ReportIncidentFragment)getSupportFragmentManager().findFragmentById(R.id.container);
            fragment.setPic();
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            mCurrentPicturePath = mPreviousPicturePath;
        }
    }

    /** The dialog fragment receives a reference to this Activity through the
     *  Fragment.onAttach() callback, which it uses to call the following methods
     *  defined by the PickPictureDialogFragment.PickPictureDialogListener interface
     */
    @Override
    public void onFileOptionClick(DialogFragment dialog) {
        // If the user chooses the File option, show the file dialog
        FileChooserDialog fcDialog = new FileChooserDialog(this);
        // The regex lists only .png and .jpg files whose extension is all lower case or all upper
        // case.
        fcDialog.setFilter(".*png|.*PNG|.*jpg|.*JPG");
        fcDialog.loadFolder(BitmapUtil.getStorageDir().toString());
        fcDialog.show();
        fcDialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
            @Override
            public void onFileSelected(Dialog source, File file) {
                source.dismiss();
                mCurrentPicturePath = file.getAbsolutePath();
                ReportIncidentFragment fragment = (ReportIncidentFragment)getSupportFragmentManager().findFragmentById(R.id.container);
                fragment.setPic();
            }

            @Override
            public void onFileSelected(Dialog source, File folder, String name) {

            }
        });
    }

    @Override
    public void onPhotoOptionClick(DialogFragment dialog) {
        // If the user chooses the Photo option, launch camera
        dispatchTakePictureIntent();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = BitmapUtil.createImageFile();
                // The path must be recorded before launching the camera, because onActivityResult
                // relies on this field. On IOException it is cleared, the camera is not started
                // and an error is shown.
                mPreviousPicturePath = mCurrentPicturePath;
                mCurrentPicturePath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                mCurrentPicturePath = null;
                AlertDialogFragment.newInstance(getString(R.string.error), getString(R.string.operation_failed))
                        .show(getSupportFragmentManager(), TAG);
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the location updates set up by initializeLocationManager so the listener does
        // not outlive the activity.
        locationManager.removeUpdates(locationListener);
    }



}
