/*
 * Loads the stops of one guard tour, chosen by id, in the app's current property. It follows the
 * BaseLoader sequence, requests the tour's info and delivers that tour's stops.
 */
package com.jalraro.android.freedomsecurity.loader;

import android.content.Context;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.entity.Stop;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.GetGuardTourInfoResponseHandler;

public class StopLoader extends BaseLoader<Stop> {
	private FreedomSecurityApp app;
	private int id;
	
	public StopLoader(Context context, FreedomSecurityApp app, int id) {
		super(context);
		this.app = app;
		this.id = id;
		handler = new GetGuardTourInfoResponseHandler();
		handler.setListener(this);
	}
	
	@Override
    protected void onForceLoad() {
		super.onForceLoad();
        if (!failed) {
            // The request needs both the property id, read now, and the tour id, fixed at
            // construction.
            FSApiClient.getGuardTourInfo(app.getCurrentPropertyId(), id, handler);
        }
    }
	
	@Override
	public void notifySuccess() {
		// The tour is unwrapped here and only its stops are delivered.
		deliverResult(((GetGuardTourInfoResponseHandler)handler).getGuardTour().getStops());
	}

}
