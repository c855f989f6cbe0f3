/*
 * Shows a list dialog that asks whether a patrol stop is reported by QR code or by photo, and
 * reports the choice to the host activity. onAttach casts the activity to
 * PickPatrolCheckDialogListener, so hosts lacking it fail as soon as they are attached. The click
 * handler maps the row index of the patrol_report_type array to a callback, and each callback
 * receives this fragment.
 */
package com.jalraro.android.freedomsecurity.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalraro.android.freedomsecurity.R;

public class PickStopReportOptionDialogFragment extends DialogFragment {

    public static final String TAG = PickStopReportOptionDialogFragment.class.getSimpleName();

    /**
     * Set only in onAttach; it holds the host activity, which also receives the callbacks.
     */
    PickPatrolCheckDialogListener mListener;

    public static PickStopReportOptionDialogFragment newInstance() {
        return new PickStopReportOptionDialogFragment();
    }

    // Listener the host activity implements to receive the chosen option.
    public interface PickPatrolCheckDialogListener {
        public void onQrCodeOptionClick(DialogFragment dialog);
        public void onPhotoOptionClick(DialogFragment dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the PickPatrolCheckDialogListener so we can send events to the host
            mListener = (PickPatrolCheckDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement PickPatrolCheckDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pick_an_option)
                .setItems(R.array.patrol_report_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The array order must match these cases: row 0 is the QR code option and
                        // row 1 the photo option.
                        switch (which) {
                            case (0):
                                mListener.onQrCodeOptionClick(PickStopReportOptionDialogFragment.this);
                                break;
                            case (1):
                                mListener.onPhotoOptionClick(PickStopReportOptionDialogFragment.this);
                                break;
                            // Any other row counts as the QR code option, unlike the picture
                            // dialog, where any other row counts as the photo option.
                            default:
                                mListener.onQrCodeOptionClick(PickStopReportOptionDialogFragment.this);
                                break;
                        }
                    }
                });
        return builder.create();
    }
}
