/*
 * Shows the login form unless a session already exists, in which case it opens the camera list
 * straight away and closes itself. onCreate checks for an existing session first; only without one
 * does it add the nested fragment, and only on first creation. The fragment sends either a login
 * or a password reset request, shows a progress dialog, and gets the outcome back through
 * IResponseListener callbacks. Both requests share one dialog field and one failure path; login
 * success leaves for the camera list, while reset success only shows a confirmation.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.IResponseListener;
import com.jalraro.android.freedomsecurity.network.responsehandler.LoginResponseHandler;
import com.jalraro.android.freedomsecurity.network.responsehandler.RequestPasswordResetResponseHandler;
import com.jalraro.android.freedomsecurity.ui.dialog.AlertDialogFragment;
import com.jalraro.android.freedomsecurity.ui.dialog.ProgressDialogFragment;

public class LoginActivity extends FreedomSecurityBaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        // All three must hold before the form is skipped. A token of length 0, or a token with a
        // null property list or null current user, still shows the form.
        if (FSApiClient.auth_token != null && FSApiClient.auth_token.length() > 0 &&
                ((FreedomSecurityApp)getApplication()).getProperties() != null &&
                ((FreedomSecurityApp)getApplication()).getCurrentUser() != null) {

            // We are logged in, go to the next activity
            Intent intent = new Intent(getApplicationContext(), CameraListActivity.class);
            startActivity(intent);
            // Finishing here takes the login screen off the back stack, so Back from the camera
            // list does not come back to it.
            finish();

        } else {

            // On recreation the fragment manager puts the existing fragment back in the container
            // itself, so adding one again would place a second form there.
            if (savedInstanceState == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, new PlaceholderFragment())
                        .commit();
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements IResponseListener {

        TextView mUserName, mPassword, mForgotPassword;
        Button mLoginBtn;
        /**
         * Shared by both requests. Each click replaces it with a new dialog, and every callback
         * dismisses whichever dialog is current.
         */
        ProgressDialogFragment mProgressDialog;
        LoginResponseHandler mResponseHandler;
        RequestPasswordResetResponseHandler mPwdResetHandler;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_login, container, false);

            mResponseHandler = new LoginResponseHandler();
            mResponseHandler.setListener(this);

            mPwdResetHandler = new RequestPasswordResetResponseHandler();
            // On success the reset flow only confirms and stays on this screen. On failure it goes
            // to the fragment's own notifyFail, so both requests close the dialog and show errors
            // the same way.
            mPwdResetHandler.setListener(new IResponseListener() {
                @Override
                public void notifySuccess() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    AlertDialogFragment.newInstance(getString(R.string.success),
                            getString(R.string.login_reset_pwd_success))
                            .show(getFragmentManager(), TAG);
                }

                @Override
                public void notifyFail(String message) {
                    PlaceholderFragment.this.notifyFail(message);
                }
            });

            mUserName = (TextView) rootView.findViewById(R.id.login_txt_user);
            mPassword = (TextView) rootView.findViewById(R.id.login_txt_password);
            mForgotPassword = (TextView) rootView.findViewById(R.id.login_txt_forgot_pwd);
            mForgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FreedomSecurityApp.isOnline()) {
                        // Only the user name field is sent; the password field is not read for a
                        // reset.
                        FSApiClient.requestPasswordReset(mUserName.getText().toString(), mPwdResetHandler);
                        mProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_reset_password));
                        mProgressDialog.show(getFragmentManager(), ProgressDialogFragment.TAG);
                    } else {
                        FreedomSecurityApp.showConnectionError(getFragmentManager(), TAG);
                    }
                }
            });
            mLoginBtn = (Button) rootView.findViewById(R.id.login_btn);
            mLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FreedomSecurityApp.isOnline()) {
                        // The raw text of both fields is sent with no emptiness check, so blank
                        // fields go out as empty strings.
                        FSApiClient.login(mUserName.getText().toString(), mPassword.getText().toString(), mResponseHandler);
                        mProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_logging_in));
                        mProgressDialog.show(getFragmentManager(), ProgressDialogFragment.TAG);
                    } else {
                        FreedomSecurityApp.showConnectionError(getFragmentManager(), TAG);
                    }
                }
            });

            // Keeps this instance, with its handlers and dialog field, across configuration
            // changes instead of building a new one.
            setRetainInstance(true);

            return rootView;
        }

        @Override
        public void notifySuccess() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // The camera list is started and the host activity finished, so a successful login
            // cannot be returned to with Back.
            Intent intent = new Intent(getActivity(), CameraListActivity.class);
            startActivity(intent);
            getActivity().finish();
        }

        @Override
        public void notifyFail(String message) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // The message comes from the response handler and is shown unchanged under the error
            // title.
            AlertDialogFragment.newInstance(getString(R.string.error), message)
                    .show(getFragmentManager(), TAG);
        }

    }
}
