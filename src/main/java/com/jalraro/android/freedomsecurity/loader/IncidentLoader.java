/*
 * Loads the incidents of the app's current property through the BaseLoader sequence. The request
 * is sent only when the base class has not failed the load for being offline, and the parsed
 * incident list is delivered.
 */
package com.jalraro.android.freedomsecurity.loader;

import android.content.Context;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.entity.Incident;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.GetIncidentListResponseHandler;

public class IncidentLoader extends BaseLoader<Incident> {
	private FreedomSecurityApp app;
	
	public IncidentLoader(Context context, FreedomSecurityApp app) {
		super(context);
		this.app = app;
		handler = new GetIncidentListResponseHandler();
		handler.setListener(this);
	}
	
	@Override
    protected void onForceLoad() {
		super.onForceLoad();
        if (!failed) {
            // The current property id is read at each load, so a reload follows whichever property
            // the app has selected at that moment.
            FSApiClient.getIncidentList(app.getCurrentPropertyId(), handler);
        }
    }
	
	@Override
	public void notifySuccess() {
		deliverResult(((GetIncidentListResponseHandler)handler).getIncidents());
	}

}
