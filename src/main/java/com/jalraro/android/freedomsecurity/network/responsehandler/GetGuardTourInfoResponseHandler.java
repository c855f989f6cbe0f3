/*
 * Parses a single guard tour object by reusing GetGuardTourListResponseHandler.getGuardTour, so
 * one tour and each tour in the list reply are read by the same rules, then notifies the listener.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.GuardTour;

import org.json.JSONObject;

public class GetGuardTourInfoResponseHandler extends BaseJsonResponseHandler {
	
	public static final String TAG = GetGuardTourInfoResponseHandler.class.getSimpleName();
	
	GuardTour tour;
	
	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		tour = GetGuardTourListResponseHandler.getGuardTour(response);
		
		if (listener != null) {
			listener.notifySuccess();
		}
	}

	public GuardTour getGuardTour() {
		return tour;
	}

}
