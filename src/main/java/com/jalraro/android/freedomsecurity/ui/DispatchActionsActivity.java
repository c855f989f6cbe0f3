/*
 * Sends each action the current user stored while offline to the API, then shows the outcome and
 * closes. onCreate shows a progress dialog and starts a background task. The task issues one
 * request per stored action through a shared response handler, and each reply lowers a pending
 * counter. The task waits until the counter reaches zero or ten seconds pass. Then the progress
 * dialog is dismissed, a dialog reports success or failure and finishes the activity on OK, and
 * the store is cleared only on full success.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.StoredAction;
import com.jalraro.android.freedomsecurity.network.ActionStore;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.BaseJsonResponseHandler;
import com.jalraro.android.freedomsecurity.network.responsehandler.IResponseListener;
import com.jalraro.android.freedomsecurity.ui.dialog.ProgressDialogFragment;
import com.jalraro.android.freedomsecurity.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the current user's stored offline actions, waits for the replies, then clears the store
 * if all were sent and reports back.
 */
public class DispatchActionsActivity extends FragmentActivity {

    /**
     * Shown in onCreate and dismissed in onPostExecute.
     */
    ProgressDialogFragment mProgressDialog;

    private class SendActionsTask extends AsyncTask<Void, Void, Void> implements IResponseListener {

        /**
         * In milliseconds: the wait for replies ends 10 s after doInBackground starts.
         */
        private static final long TIMEOUT = 10000;
        /**
         * Replies still awaited. It is set to the action count before any request is sent, and
         * volatile so the waiting loop sees decrements made by reply callbacks.
         */
        volatile int sendCount;
        /**
         * Set by a failed reply, so the stored actions are kept for the next dispatch.
         */
        volatile boolean sendFailed;

        /**
         * One handler serves every request, and both JSON reply shapes count as success.
         */
        BaseJsonResponseHandler mHandler = new BaseJsonResponseHandler(){
            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                if(listener != null){
                    listener.notifySuccess();
                }

            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if(listener != null){
                    listener.notifySuccess();
                }
            }

        };
        @Override
        protected Void doInBackground(Void... params) {
            // The listener is set before the first request so that no reply is missed.
            mHandler.setListener(this);
           long start =  System.currentTimeMillis();
            ArrayList<StoredAction> actions = ActionStore.getStoredActions(((FreedomSecurityApp) getApplication()).getCurrentUser());

            // With no stored actions, sendCount stays 0, the wait ends at once and the outcome
            // counts as success.
            if(actions!=null && actions.size()>0){
                sendCount = actions.size();
                    for (StoredAction action : actions){
                        // Each action type maps to one API call, given only the fields that type
                        // uses.
                        switch(action.getActionType()){
                        case AlertActionType:
                            FSApiClient.sendAlertToRecipients(action.getSubject(),
                                    action.getBody(), action.getAttachmentPath(),
                                    action.getRecipients(), mHandler);
                            break;
                        case CameraIncidentActionType:
                            FSApiClient.sendCameraIncident(action.getPropertyId(), action.getCameraId(),
                                    action.getBody(), action.getLatitude(),
                                    action.getLongitude(), action.getAttachmentPath(),mHandler);
                            break;
                        case IncidentActionType:
                            FSApiClient.sendIncident(action.getPropertyId(), action.getBody(), action.getLatitude(),
                                    action.getLongitude(), action.getAttachmentPath(),mHandler);
                            break;
                        case DistressActionType:
                            FSApiClient.sendDistress(action.getPropertyId(), action.getLatitude(),
                                    action.getLongitude(), mHandler);
                            break;
                        case StopCheckActionType:
                            FSApiClient.checkGuardStop(action.getPropertyId(), action.getTourId(), action.getStopId(), action.getUid(), mHandler);
                            break;
                        case StopCheckWithPhotoActionType:
                            FSApiClient.checkGuardStopWithPhoto(action.getPropertyId(), action.getTourId(), action.getStopId(), action.getLatitude(), action.getLongitude(), action.getAttachmentPath(), mHandler);
                            break;

                        }
                    }
            }
            // Waits until every reply has arrived or TIMEOUT has elapsed. Example: with 3 actions
            // and 2 replies after 10 s, sendCount is 1 and the result is failure.
            while(sendCount>0 && System.currentTimeMillis()<start+TIMEOUT){
                //wait until we have all the api calls confirm or we timeout
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so dialogs can be dismissed and shown here.
            mProgressDialog.dismiss();

            // Success needs a successful reply to every action before the timeout.
            boolean allSent = sendCount <= 0 && !sendFailed;
            AlertDialog.Builder builder = new AlertDialog.Builder(DispatchActionsActivity.this);
            // The same allSent flag picks both the message and the title.
            builder.setMessage(getString(allSent ? R.string.pending_actions_sent : R.string.operation_failed))
                    .setTitle(getString(allSent ? R.string.success : R.string.error))
                    .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {

                            // The activity ends only when the user acknowledges the result.
                            DispatchActionsActivity.this.finish();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
            // Stored actions are removed only when all were sent; otherwise all are kept to be sent
            // again.
            if (allSent) {
                ActionStore.removePendingActions(((FreedomSecurityApp) getApplication()).getCurrentUser());
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void notifySuccess() {
            // Each reply decrements once; the waiting loop ends when this reaches 0.
            sendCount--;
            LogUtils.debug(ActionStore.TAG, "API notifySuccess, "+sendCount);
        }

        @Override
        public void notifyFail(String message) {
            // The flag is set before the decrement, so by the time the count reaches zero
            // onPostExecute sees the failure.
            sendFailed = true;
            sendCount--;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shown before the task starts, so it exists when onPostExecute dismisses it.
        mProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.sending_pending_actions_));
        mProgressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);

        SendActionsTask sendTask = new SendActionsTask();

        sendTask.execute();
    }



}
