/*
 * Shows a list dialog that asks whether a picture comes from a file or from the camera, and
 * reports the choice to the host activity. onAttach casts the activity to the listener interface
 * before any click can happen. The click handler maps the row index of the picture_origin_type
 * array to a callback, and each callback receives this fragment.
 */
package com.jalraro.android.freedomsecurity.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalraro.android.freedomsecurity.R;

public class PickPictureDialogFragment extends DialogFragment {

    public static final String TAG = PickPictureDialogFragment.class.getSimpleName();

    /**
     * Set only in onAttach; it holds the host activity for as long as the fragment is attached.
     */
    PickPictureDialogListener mListener;

    public static PickPictureDialogFragment newInstance() {
        return new PickPictureDialogFragment();
    }

    // Listener the host activity implements to receive the chosen option.
    public interface PickPictureDialogListener {
        public void onFileOptionClick(DialogFragment dialog);
        public void onPhotoOptionClick(DialogFragment dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the PickPictureDialogListener so we can send events to the host
            mListener = (PickPictureDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement PickPictureDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pick_an_option)
                .setItems(R.array.picture_origin_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The array order must match these cases: row 0 is the file option and row
                        // 1 the photo option.
                        switch (which) {
                            case (0):
                                mListener.onFileOptionClick(PickPictureDialogFragment.this);
                                break;
                            case (1):
                                mListener.onPhotoOptionClick(PickPictureDialogFragment.this);
                                break;
                            // Any other row also counts as the photo option.
                            default:
                                mListener.onPhotoOptionClick(PickPictureDialogFragment.this);
                                break;
                        }
                    }
                });
        return builder.create();
    }
}
