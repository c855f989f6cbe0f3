/*
 * Shows a date-and-time slider that starts at the current time, and passes the chosen value to the
 * camera detail screen. When the user confirms, onDateSet looks up the CameraDetailFragment in its
 * host activity and hands it the Calendar.
 */
package com.jalraro.android.freedomsecurity.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bralaria.dateslider.DateSlider;
import com.bralaria.dateslider.DateTimeSlider;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.ui.CameraDetailActivity;
import com.jalraro.android.freedomsecurity.ui.CameraDetailFragment;

import java.util.Calendar;

public class DateTimePickerFragment extends DialogFragment implements DateSlider.OnDateSetListener {

    public static final String TAG = DateTimePickerFragment.class.getSimpleName();

    public DateTimePickerFragment() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DateTimeSlider(getActivity(), this, Calendar.getInstance());
    }

    @Override
    public void onDateSet(DateSlider view, Calendar selectedDate) {
        // The casts need the dialog to be shown from a CameraDetailActivity that holds a
        // CameraDetailFragment in camera_detail_container, or they fail.
        CameraDetailActivity activity = (CameraDetailActivity) getActivity();

        CameraDetailFragment fragment = (CameraDetailFragment)activity
                .getSupportFragmentManager().findFragmentById(
                        R.id.camera_detail_container);

        fragment.setSelectedDate(selectedDate);
    }
}
