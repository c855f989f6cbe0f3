/*
 * Handles the reply to checking a guard stop. The body carries no data that is kept: an optional
 * "message" is logged, and any object reply counts as success for the listener.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.util.JSONHelper;
import com.jalraro.android.freedomsecurity.util.LogUtils;

import org.json.JSONObject;

public class CheckGuardStopResponseHandler extends BaseJsonResponseHandler {
	
    public final static String TAG = CheckGuardStopResponseHandler.class.getSimpleName();

    public CheckGuardStopResponseHandler() {
        super();
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        
        if (response.has(KEY_MESSAGE)){
        	LogUtils.debug(TAG, JSONHelper.getString(response, KEY_MESSAGE));
        }
        
        if (listener != null) {
			listener.notifySuccess();
		}
    }

}
