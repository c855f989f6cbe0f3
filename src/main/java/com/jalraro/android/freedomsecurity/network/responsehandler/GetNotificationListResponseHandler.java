/*
 * Parses a JSON array into Notification objects, each carrying a description, sender, timestamps
 * and the id of a related incident. It then notifies the listener, and getNotifications returns
 * the list afterwards.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.Notification;
import com.jalraro.android.freedomsecurity.util.FormatUtil;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get Notification List Response Handler
 * 
 */
public class GetNotificationListResponseHandler extends BaseJsonResponseHandler {
	public static final String TAG = GetNotificationListResponseHandler.class.getSimpleName();
	
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_SENDER = "sender";
	private static final String KEY_INCIDENT = "incident_id";
	/**
	 * Null when the array is empty, since the list is only created inside the length check.
	 */
	ArrayList<Notification> notifications;
	
	
	public GetNotificationListResponseHandler(){
		super();
	}

	@Override
	public void onSuccess(JSONArray response) {
		super.onSuccess(response);
		
		if (response.length() > 0){
			notifications = new ArrayList<Notification>();
			Notification notification;
			
			for (int i=0; i<response.length(); i++){
				JSONObject jsonObject = JSONHelper.getJSONObject(response, i);	
				notification = new Notification();
				
				notification.setId(JSONHelper.getInt(jsonObject, KEY_ID));
				notification.setDescription(JSONHelper.getString(jsonObject, KEY_DESCRIPTION));
				notification.setSender(JSONHelper.getString(jsonObject, KEY_SENDER));
				notification.setUpdatedAt(FormatUtil.stringToDate(JSONHelper.getString(jsonObject, KEY_UPDATED_AT)));
				notification.setCreatedAt(FormatUtil.stringToDate(JSONHelper.getString(jsonObject, KEY_CREATED_AT)));
				// incident_id is read as an integer and stored on the notification as the incident
				// it refers to.
				notification.setIncidentId(JSONHelper.getInt(jsonObject, KEY_INCIDENT));
				
				notifications.add(notification);
			} 
		}
		
		// Runs after parsing, and also when nothing was parsed.
		if (listener != null){
			listener.notifySuccess();
		}
	}

	public ArrayList<Notification> getNotifications(){
		return notifications;
	}

}
