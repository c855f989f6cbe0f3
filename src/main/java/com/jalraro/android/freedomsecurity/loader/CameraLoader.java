/*
 * Loads the cameras of the app's current property through the BaseLoader sequence. The request is
 * sent only when the base class has not failed the load for being offline, and the handler's
 * parsed cameras are delivered.
 */
package com.jalraro.android.freedomsecurity.loader;

import android.content.Context;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.entity.Camera;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.GetCameraListResponseHandler;

public class CameraLoader extends BaseLoader<Camera> {
	/**
	 * Kept so the current property id is read at each load, not fixed at construction.
	 */
	private FreedomSecurityApp app;
	
	public CameraLoader(Context context, FreedomSecurityApp app) {
		super(context);
		this.app = app;
		handler = new GetCameraListResponseHandler();
		handler.setListener(this);
	}
	
	@Override
    protected void onForceLoad() {
		super.onForceLoad();
        if (!failed) {
            // Skipped when offline, because the base class has then already delivered null.
            FSApiClient.getCameraList(app.getCurrentPropertyId(), handler);
        }
    }
	
	@Override
	public void notifySuccess() {
		deliverResult(((GetCameraListResponseHandler)handler).getCameras());
	}

}
