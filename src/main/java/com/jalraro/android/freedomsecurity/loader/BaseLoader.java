/*
 * Base for loaders that fetch a list over the network. Starting the loader forces a load. A forced
 * load clears the failure flag and fails at once when the device is offline. Subclasses call super
 * first and send their request only if no failure was set. A failure logs and stores the message
 * and delivers null, so callers check isFailed before using the list.
 */
package com.jalraro.android.freedomsecurity.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.network.responsehandler.BaseJsonResponseHandler;
import com.jalraro.android.freedomsecurity.network.responsehandler.IResponseListener;
import com.jalraro.android.freedomsecurity.util.LogUtils;

import java.util.List;

public class BaseLoader<E> extends Loader<List<E>> implements IResponseListener {
	protected static final String TAG = BaseLoader.class.getSimpleName();
	
	/**
	 * Each subclass constructor sets this to its own handler type and casts it back to read the
	 * parsed data.
	 */
	protected BaseJsonResponseHandler handler;
	protected boolean failed;
	protected String errorMessage;
	
	public BaseLoader(Context context) {
		super(context);
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// No result is cached, so each start sends a new fetch.
		forceLoad();
	}

	@Override
    protected void onForceLoad() {
		super.onForceLoad();
		// Cleared before each attempt, so an earlier failure does not block a reload.
		failed = false;
		// When offline, the failure is reported with the localized no-connection message, and
		// subclasses, seeing failed set, send no request.
		if (!FreedomSecurityApp.isOnline()) { 
			notifyFail(FreedomSecurityApp.getContext().getString(R.string.no_internet_connection));
		}
    }
	
	@Override
	public void deliverResult(List<E> data) {
		super.deliverResult(data);
	}
	
	public boolean isFailed(){
		return failed;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
    
	@Override
    protected void onReset() {
		super.onReset();
    }

	/**
	 * Empty here; subclasses override it to deliver the data their handler parsed.
	 */
	@Override
	public void notifySuccess() {
	}
	
	@Override
	public void notifyFail(String error) {
		LogUtils.error(TAG, error);
		failed = true;
		errorMessage = error;
		// Null is delivered even on failure, so the consumer is still called and can read
		// errorMessage.
		deliverResult(null);
	}

}
