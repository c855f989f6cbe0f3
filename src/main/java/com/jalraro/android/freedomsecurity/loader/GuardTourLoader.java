/*
 * Loads the guard tours of the app's current property through the BaseLoader sequence. The request
 * is sent only when the base class has not failed the load for being offline, and the parsed tours
 * are then delivered.
 */
package com.jalraro.android.freedomsecurity.loader;

import android.content.Context;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.entity.GuardTour;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.GetGuardTourListResponseHandler;

public class GuardTourLoader extends BaseLoader<GuardTour> {
	private FreedomSecurityApp app;
	
	public GuardTourLoader(Context context, FreedomSecurityApp app) {
		super(context);
		this.app = app;
		handler = new GetGuardTourListResponseHandler();
		handler.setListener(this);
	}
	
	@Override
    protected void onForceLoad() {
		super.onForceLoad();
        if (!failed) {
            // The property id is read here on every forced load, so a reload after the current
            // property changes fetches that property's tours.
            FSApiClient.getGuardTourList(app.getCurrentPropertyId(), handler);
        }
    }
	
	@Override
	public void notifySuccess() {
		deliverResult(((GetGuardTourListResponseHandler)handler).getGuardTours());
	}

}
