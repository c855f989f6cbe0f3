/*
 * Loads one incident by id. It follows the BaseLoader sequence but extends Loader directly,
 * because it delivers a single Incident instead of a list. Each start forces a load. When offline
 * it fails at once with the localized no-connection message; otherwise it requests
 * "incidents/{id}" through a handler that has this loader as its listener. A failure stores the
 * message and delivers null, so callers use isFailed to tell failure from data.
 */
package com.jalraro.android.freedomsecurity.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.Incident;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.GetIncidentInfoResponseHandler;
import com.jalraro.android.freedomsecurity.network.responsehandler.IResponseListener;
import com.jalraro.android.freedomsecurity.util.LogUtils;

public class IncidentDetailLoader extends Loader<Incident> implements IResponseListener {
	private static final String TAG = IncidentDetailLoader.class.getSimpleName();
	
	/**
	 * Package-private, like failed and errorMessage, so other classes in this package can read
	 * them directly.
	 */
	GetIncidentInfoResponseHandler handler;
	private int id;
	boolean failed;
	String errorMessage;
	
	public IncidentDetailLoader(Context context, int id) {
		super(context);
		this.id = id;
		handler = new GetIncidentInfoResponseHandler();
		handler.setListener(this);
	}
	
	@Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Nothing is cached, so each start fetches the incident again.
        forceLoad();
    }
	
	@Override
	public void deliverResult(Incident incident) {
		super.deliverResult(incident);
	}
	
	@Override
    protected void onForceLoad() {
		super.onForceLoad();
		// Reset first, so a failure from an earlier attempt does not mark a later online load as
		// failed.
		failed = false;
		if (!FreedomSecurityApp.isOnline()) { 
			notifyFail(FreedomSecurityApp.getContext().getString(R.string.no_internet_connection));
		} else {
			// Sent only when online; the offline branch has already delivered null.
			FSApiClient.getIncidentInfo(id, handler);
		}
    }
    
	@Override
    protected void onReset() {
		super.onReset();
    }

	@Override
	public void notifySuccess() {
		deliverResult(handler.getIncident());
	}

	@Override
	public void notifyFail(String error) {
		LogUtils.error(TAG, error);
		failed = true;
		errorMessage = error;
		deliverResult(null);
	}
	
	public boolean isFailed() {
		return failed;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

}
