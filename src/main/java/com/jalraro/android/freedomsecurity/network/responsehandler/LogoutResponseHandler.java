/*
 * Handles the logout response by logging the server's message and clearing the shared
 * authentication token, then notifies the listener.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.util.JSONHelper;
import com.jalraro.android.freedomsecurity.util.LogUtils;

import org.json.JSONObject;

/**
 * Logout(Destroy Session) Response Handler
 * 
 */
public class LogoutResponseHandler extends BaseJsonResponseHandler {
	public static final String TAG = LogoutResponseHandler.class.getSimpleName();
	
	public LogoutResponseHandler(){
		super();
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);

		if (response.has(KEY_MESSAGE)){
			LogUtils.debug(TAG, JSONHelper.getString(response, KEY_MESSAGE));
			// Clearing happens only inside the message check, so a response without a message
			// leaves FSApiClient.auth_token as it was.
			FSApiClient.auth_token = ""; 
		}

		if (listener != null){
			listener.notifySuccess();
		}
	}
}
