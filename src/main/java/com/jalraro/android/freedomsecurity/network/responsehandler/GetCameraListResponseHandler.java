/*
 * Builds a list of Camera objects from a JSON array reply, one per element, copying id, name, URL,
 * camera number, location text and coordinates, then tells the listener the list is ready.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.Camera;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCameraListResponseHandler extends BaseJsonResponseHandler{
	
	private static final String KEY_URL = "url";
	private static final String KEY_CAM_NUMBER = "camera_number";
	private static final String KEY_LOC_DESCRIPTION = "location_description";
	
	public static final String TAG = GetCameraListResponseHandler.class.getSimpleName();
	
	/**
	 * Stays null until a non-empty array arrives, so getCameras returns null, not an empty list,
	 * when the server sends [].
	 */
	ArrayList<Camera> cameras;

	@Override
	public void onSuccess(JSONArray jsonArray) {
		super.onSuccess(jsonArray);
		
		if (jsonArray.length() > 0){
			cameras = new ArrayList<Camera>();
			for (int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = JSONHelper.getJSONObject(jsonArray, i);
				Camera cam = new Camera();
				cam.setId(JSONHelper.getInt(jsonObject, KEY_ID));
				cam.setName(JSONHelper.getString(jsonObject, KEY_NAME));
				cam.setUrl(JSONHelper.getString(jsonObject, KEY_URL));
				cam.setCameraNumber(JSONHelper.getInt(jsonObject, KEY_CAM_NUMBER));
				cam.setLocationDescription(JSONHelper.getString(jsonObject, KEY_LOC_DESCRIPTION));
				cam.setLatitude(JSONHelper.getString(jsonObject, KEY_LATITUDE));
				cam.setLongitude(JSONHelper.getString(jsonObject, KEY_LONGITUDE));
				cameras.add(cam);
			}
		}
		// The list is stored before notifySuccess so the listener can read it with getCameras
		// during the callback.
		if (listener != null) {
			listener.notifySuccess();
		}
	}

	public ArrayList<Camera> getCameras() {
		return cameras;
	}
	
	

}
