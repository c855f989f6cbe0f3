/*
 * Handles the password reset response; it stores nothing, only logs any server message at debug
 * level before notifying the listener.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.util.JSONHelper;
import com.jalraro.android.freedomsecurity.util.LogUtils;

import org.json.JSONObject;

/**
 * Request Password Reset Response Handler
 * 
 */
public class RequestPasswordResetResponseHandler extends BaseJsonResponseHandler {
	public static final String TAG = RequestPasswordResetResponseHandler.class.getSimpleName();
	
	public RequestPasswordResetResponseHandler(){
		super();
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		if (response.has(KEY_MESSAGE)){
			LogUtils.debug(TAG, JSONHelper.getString(response, KEY_MESSAGE));
		}

		// Success is reported whether or not a message came back.
		if (listener != null){
			listener.notifySuccess();
		}
	}
}
