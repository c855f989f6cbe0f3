/*
 * Parses guard tours and their stops. The static getGuardTour does the per-tour work and is shared
 * with the single-tour handler. onSuccess applies it to each element of an array reply and then
 * notifies the listener.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.GuardTour;
import com.jalraro.android.freedomsecurity.entity.Stop;
import com.jalraro.android.freedomsecurity.util.FormatUtil;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGuardTourListResponseHandler extends BaseJsonResponseHandler{
	
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_LOC_DESCRIPTION = "location_description";
	private static final String KEY_PHOTO = "photo";
	private static final String KEY_STATE = "state";
	private static final String KEY_ROUTE_ORDER = "route_order";
	private static final String KEY_STOPS = "guard_stops";
	private static final String KEY_CHECKED_AT = "checked_at";
	
	public static final String TAG = GetGuardTourListResponseHandler.class.getSimpleName();
	
	/**
	 * Null until a non-empty array arrives, so getGuardTours returns null after an empty reply.
	 */
	ArrayList<GuardTour> guardTours;

	@Override
	public void onSuccess(JSONArray jsonArray) {
		super.onSuccess(jsonArray);
		
		if (jsonArray.length() > 0){
			guardTours = new ArrayList<GuardTour>();
			for (int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = JSONHelper.getJSONObject(jsonArray, i);
				guardTours.add(getGuardTour(jsonObject));
			}
		}
		if (listener != null) {
			listener.notifySuccess();
		}
	}

	/**
	 * Usable without an instance: it reads only the given object and returns a new GuardTour,
	 * leaving every handler field untouched.
	 */
	public static GuardTour getGuardTour(JSONObject jsonObject) {
		GuardTour tour = new GuardTour();
		// The id must be set first, because each stop below copies it through tour.getId() as its
		// guard tour id.
		tour.setId(JSONHelper.getInt(jsonObject, KEY_ID));
		tour.setName(JSONHelper.getString(jsonObject, KEY_NAME));
		tour.setDescription(JSONHelper.getString(jsonObject, KEY_DESCRIPTION));
		tour.setState(GuardTour.GuardTourState.fromString(JSONHelper.getString(jsonObject, KEY_STATE)));
		// Stops are attached only when "guard_stops" exists and is non-empty; otherwise setStops
		// is never called.
		if (jsonObject.has(KEY_STOPS)){
			JSONArray stopsJsonArray = JSONHelper.getJSONArray(jsonObject, KEY_STOPS);
			if (stopsJsonArray.length() > 0){
				ArrayList<Stop> stops = new ArrayList<Stop>();
				for (int j=0; j<stopsJsonArray.length(); j++){
					JSONObject stopJsonObject = JSONHelper.getJSONObject(stopsJsonArray, j);
					Stop stop = new Stop();
					stop.setGuardTourId(tour.getId());
					stop.setId(JSONHelper.getInt(stopJsonObject, KEY_ID));
					stop.setName(JSONHelper.getString(stopJsonObject, KEY_NAME));
					stop.setLocationDescription(JSONHelper.getString(stopJsonObject, KEY_LOC_DESCRIPTION));
					// route_order is copied as given; stops keep the array order and are not
					// sorted by it here.
					stop.setRouteOrder(JSONHelper.getInt(stopJsonObject, KEY_ROUTE_ORDER));
					stop.setState(Stop.StopState.fromString(JSONHelper.getString(stopJsonObject, KEY_STATE)));
					stop.setPhotoURL(JSONHelper.getString(stopJsonObject, KEY_PHOTO));
					// checked_at becomes the scanned date through FormatUtil.stringToDate.
					stop.setScanned(FormatUtil.stringToDate(JSONHelper.getString(stopJsonObject, KEY_CHECKED_AT)));
					
					stops.add(stop);
				}
				tour.setStops(stops);
			}
		}
		return tour;
	}

	public ArrayList<GuardTour> getGuardTours() {
		return guardTours;
	}

}
