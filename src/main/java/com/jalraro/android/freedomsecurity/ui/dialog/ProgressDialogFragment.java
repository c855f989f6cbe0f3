/*
 * Shows an indeterminate progress dialog with a message that the user cannot cancel. newInstance
 * keeps the message in the arguments so a recreated fragment rebuilds the same dialog. The caller
 * must dismiss it, as ScanActivity does from its response callbacks.
 */
package com.jalraro.android.freedomsecurity.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A spinning progress dialog with a message, shown while a request runs; the caller dismisses it.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Tag that callers show the dialog under; the tests look the fragment up by it to check that
     * it is gone.
     */
    public static final String TAG = ProgressDialogFragment.class.getSimpleName();
    private static final String ARG_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        frag.setArguments(args);
        // Only the reply closes it, not a tap outside or Back.
        frag.setCancelable(false);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        // Indeterminate because no amount of progress is known, only that a request is under way.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
