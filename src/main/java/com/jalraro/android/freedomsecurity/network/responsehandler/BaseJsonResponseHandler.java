/*
 * Base for handlers that turn the API's JSON replies into app objects and report the outcome to an
 * optional IResponseListener. Subclasses override the onSuccess overload that matches their reply
 * shape, store the parsed result in a field, then call notifySuccess, so the listener can read
 * that result through a getter. Failures are handled once, here, by onFailure.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonResponseHandler extends JsonHttpResponseHandler{
	
	private final static String TAG = BaseJsonResponseHandler.class.getSimpleName();
	
	private final static String KEY_ERROR = "error";
	protected final static String KEY_MESSAGE = "message";
	protected final static String KEY_ID = "id";
	protected final static String KEY_NAME = "name";
	protected final static String KEY_LONGITUDE = "longitude";
	protected final static String KEY_LATITUDE = "latitude";
	protected final static String KEY_CREATED_AT = "created_at";
	protected final static String KEY_UPDATED_AT = "updated_at";
	protected FreedomSecurityApp app;
	
	protected IResponseListener listener;

	/**
	 * The cast assumes the application context is a FreedomSecurityApp; any other type throws
	 * ClassCastException when a handler is built.
	 */
	public BaseJsonResponseHandler() {
		app = (FreedomSecurityApp)FreedomSecurityApp.getContext().getApplicationContext();
	}

	@Override
    public void onSuccess(JSONArray response) {
		LogUtils.debug(TAG, response.toString());
    }
	
	@Override
	public void onSuccess(JSONObject response){
		LogUtils.debug(TAG, response.toString());
	}

	@Override
    public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
		LogUtils.error(TAG, Integer.toString(statusCode));
		LogUtils.error(TAG, (errorMessage != null) ? errorMessage : "");
		// The generic failure text stays unless the body parses as JSON with a usable message. A
		// non-JSON body, or an "error" value that is not an object, throws JSONException and keeps
		// the generic text. A top-level "message" wins over "error.message", so
		// {"error":{"message":"Bad token"}} yields "Bad token".
		String errorTip = FreedomSecurityApp.getContext().getResources().getString(R.string.operation_failed);
		if (errorMessage != null && errorMessage.length() > 0){
			try{
				JSONObject errorJSON = new JSONObject(errorMessage);
				if (errorJSON.has(KEY_MESSAGE)){
					errorTip = errorJSON.optString(KEY_MESSAGE, FreedomSecurityApp.getContext().getResources().getString(R.string.operation_failed));
				}else if(errorJSON.has(KEY_ERROR)){
					JSONObject error = errorJSON.getJSONObject(KEY_ERROR);
					errorTip = error.optString(KEY_MESSAGE, FreedomSecurityApp.getContext().getResources().getString(R.string.operation_failed));
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		if (listener != null) {
			listener.notifyFail(errorTip);
		}
    }

	public IResponseListener getListener() {
		return listener;
	}

	public void setListener(IResponseListener listener) {
		this.listener = listener;
	}
	
	
}
