/*
 * Turns a JSON array of incident records into a list of Incident objects, then tells the
 * registered listener that the call succeeded. onSuccess runs the parent handler first. It then
 * builds one Incident per array element, using the keys declared here plus the id, timestamp and
 * coordinate keys inherited from the base class. Callers read the result through getIncidents once
 * notifySuccess fires.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.Incident;
import com.jalraro.android.freedomsecurity.util.FormatUtil;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIncidentListResponseHandler extends BaseJsonResponseHandler {
	public static final String TAG = GetIncidentListResponseHandler.class.getSimpleName();

	private static final String KEY_SUBJECT = "subject";
	private static final String KEY_SENDER = "sender";
	private static final String KEY_BODY = "body";
	private static final String KEY_ATTACHMENT = "attachment_url";
	private static final String KEY_STATUS = "status";
	
	/**
	 * Stays null when the response array is empty, because the list is only created inside the
	 * length check, so callers must handle null rather than an empty list.
	 */
	ArrayList<Incident> incidents;

	public GetIncidentListResponseHandler(){
		super();
	}

	@Override
	public void onSuccess(JSONArray response) {
		super.onSuccess(response);
		
		if (response.length() > 0){
			incidents = new ArrayList<Incident>(); 
			Incident incident;
			
			for (int i=0; i<response.length(); i++){
				JSONObject jsonObject = JSONHelper.getJSONObject(response, i);
				incident = new Incident();
				
				incident.setId(JSONHelper.getInt(jsonObject, KEY_ID));
				incident.setSubject(JSONHelper.getString(jsonObject, KEY_SUBJECT));
				incident.setSender(JSONHelper.getString(jsonObject, KEY_SENDER));
				incident.setBody(JSONHelper.getString(jsonObject, KEY_BODY));
				// Both dates arrive as strings and go through FormatUtil.stringToDate, so they
				// depend on the format that helper expects.
				incident.setUpdatedAt(FormatUtil.stringToDate(JSONHelper.getString(jsonObject, KEY_UPDATED_AT)));
				incident.setCreatedAt(FormatUtil.stringToDate(JSONHelper.getString(jsonObject, KEY_CREATED_AT)));
				incident.setLatitude(JSONHelper.getString(jsonObject, KEY_LATITUDE));
				incident.setLongitude(JSONHelper.getString(jsonObject, KEY_LONGITUDE));
				incident.setAttachmentURL(JSONHelper.getString(jsonObject, KEY_ATTACHMENT));
				incident.setStatus(Incident.IncidentStatus.fromString(JSONHelper.getString(jsonObject, KEY_STATUS)));
				
				incidents.add(incident);
			}  
		}
		
		// The list is complete before the listener hears of success, so getIncidents already
		// returns parsed data inside notifySuccess, and success is reported even for an empty
		// array.
		if (listener != null){
			listener.notifySuccess();
		}
	}

	public ArrayList<Incident> getIncidents(){
		return incidents;
	}

}
