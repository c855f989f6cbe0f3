/*
 * Hosts the report screen for one tour stop and owns the picture state that the report fragment
 * reads. The tour and stop ids come from Intent extras. The user gets an image either from storage
 * through a file chooser or from the camera, and both ways set mCurrentPicturePath and then call
 * the fragment's setPic. The camera writes into a new file created beforehand, and a cancelled
 * capture puts back the earlier path. Location updates started in onCreate are removed in
 * onDestroy.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.ui.dialog.PickPictureDialogFragment;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;

import java.io.File;
import java.io.IOException;

/**
 * Activity for reporting a stop during a tour
 */
public class StopReportActivity extends FreedomSecurityBaseActivity
    implements PickPictureDialogFragment.PickPictureDialogListener {
    private static final String TAG = StopReportActivity.class.getSimpleName();

    /**
     * Bundle key under which the fragment saves and restores mCurrentPicturePath.
     */
    public static final String FILE_PATH = "filePath";
    /**
     * Request code matched in onActivityResult to recognise the camera's result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Path of the picture to show and submit. StopReportFragment reads and writes it too.
     */
    String mCurrentPicturePath;
    /**
     * The picture chosen before the camera was opened, put back when the capture is cancelled.
     */
    String mPreviousPicturePath;
    /**
     * Each id stays 0 when its extra is absent.
     */
    int mTourId;
    int mStopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // Each key is checked before it is read, so an absent id keeps the default 0.
        if (extras.containsKey("tour_id")) {
            mTourId = extras.getInt("tour_id");
        }
        if (extras.containsKey("stop_id")) {
            mStopId = extras.getInt("stop_id");
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new StopReportFragment())
                .commit();
        }

        // Inherited setup. onDestroy detaches its locationListener from its locationManager.
        initializeLocationManager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera has already written to mCurrentPicturePath through EXTRA_OUTPUT, so the
        // returned Intent is not read. A cancelled capture leaves the preview unchanged and puts
        // back the earlier picture.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            ((StopReportFragment)getSupportFragmentManager().findFragmentById(R.id.container)).setPic();
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            mCurrentPicturePath = mPreviousPicturePath;
        }
    }

    @Override
    public void onFileOptionClick(DialogFragment dialog) {
        // The dialog argument is not read, which is why the fragment can pass null on devices
        // without a camera.
        FileChooserDialog fcDialog = new FileChooserDialog(this);
        fcDialog.setFilter(".*png|.*PNG|.*jpg|.*JPG");
        fcDialog.loadFolder(BitmapUtil.getStorageDir().toString());
        fcDialog.show();
        fcDialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
            @Override
            public void onFileSelected(Dialog source, File file) {
                source.dismiss();
                // The chosen file replaces the current path, and then the fragment loads it into
                // the preview.
                mCurrentPicturePath = file.getAbsolutePath();
                ((StopReportFragment)getSupportFragmentManager().findFragmentById(R.id.container)).setPic();
            }

            @Override
            public void onFileSelected(Dialog source, File folder, String name) {
                //Do Nothing
            }
        });
    }

    @Override
    public void onPhotoOptionClick(DialogFragment dialog) {
        dispatchTakePictureIntent();
    }

    /**
     * Starts take picture Intent to take a picture
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no app on the device can handle image capture.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = BitmapUtil.createImageFile();
                // The old path is kept so that a cancelled capture can restore it.
                mPreviousPicturePath = mCurrentPicturePath;
                mCurrentPicturePath = photoFile.getAbsolutePath();
            } catch (IOException e) {
                // If the file cannot be created, the current path is cleared. Because photoFile is
                // still null, no camera is started.
                mCurrentPicturePath = null;
            }

            if (photoFile != null) {
                // With EXTRA_OUTPUT set, the camera writes the full image into this file instead
                // of returning a thumbnail in the result Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates so the listener no longer receives them once the screen is gone.
        locationManager.removeUpdates(locationListener);
    }
}
