/*
 * Handles the send-alert response with no parsing beyond the parent handler's, simply telling the
 * listener the call succeeded.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import org.json.JSONObject;

/**
 * Send Alert Response Handler
 * 
 */
public class SendAlertResponseHandler extends BaseJsonResponseHandler {
	public static final String TAG = SendAlertResponseHandler.class.getSimpleName();
	
	public SendAlertResponseHandler(){
		super();
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		if (listener != null){
			listener.notifySuccess();
		}
	}
}
