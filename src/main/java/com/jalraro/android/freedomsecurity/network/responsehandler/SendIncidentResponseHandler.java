/*
 * Builds an Incident from the JSON object returned after an incident is sent, then notifies the
 * listener, and getIncident exposes the result. It reads more fields than the incident list
 * handler, such as creator id and postable id and type. It also takes the attachment URL from a
 * nested object rather than a flat key.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.Incident;
import com.jalraro.android.freedomsecurity.util.FormatUtil;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import org.json.JSONObject;

/**
 * Send Incident Response Handler
 * 
 */
public class SendIncidentResponseHandler extends BaseJsonResponseHandler {
	public static final String TAG = SendIncidentResponseHandler.class.getSimpleName();
	
	private static final String KEY_URL = "url";
	private static final String KEY_ATTACHMENT = "attachment";
	private static final String KEY_BODY = "body";
	private static final String KEY_STATUS = "status";

	private static final String KEY_POSTABLE_ID = "postable_id";
	private static final String KEY_POSTABLE_TYPE = "postable_type";
	private static final String KEY_CREATED_BY_ID = "created_by_id"; 
	private static final String KEY_SUBJECT = "subject";

	Incident incident;
	
	public SendIncidentResponseHandler(){
		super();
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		incident = new Incident();
		
		incident.setId(JSONHelper.getInt(response,KEY_ID));
		
		// The attachment comes as a nested object whose url field holds the link, unlike the list
		// response's flat attachment_url key.
		JSONObject attachmentJsonObject = JSONHelper.getJSONObject(response, KEY_ATTACHMENT);
		incident.setAttachmentURL(JSONHelper.getString(attachmentJsonObject, KEY_URL));
		
		incident.setBody(JSONHelper.getString(response,KEY_BODY));
		incident.setCreatedAt(FormatUtil.stringToDate(JSONHelper.getString(response,KEY_CREATED_AT)));
		incident.setCreatedById(JSONHelper.getInt(response,KEY_CREATED_BY_ID));
		
		incident.setLatitude(JSONHelper.getString(response,KEY_LATITUDE));
		incident.setLongitude(JSONHelper.getString(response,KEY_LONGITUDE));
		
		incident.setPostableId(JSONHelper.getInt(response,KEY_POSTABLE_ID));
		
		// postable_type is converted to an Incident.PostableType with fromString, just as status
		// is converted to IncidentStatus below.
		incident.setPostableType(Incident.PostableType.fromString(JSONHelper.getString(response,KEY_POSTABLE_TYPE)));
		
		incident.setUpdatedAt(FormatUtil.stringToDate(JSONHelper.getString(response,KEY_UPDATED_AT)));

		incident.setStatus(Incident.IncidentStatus.fromString(JSONHelper.getString(response, KEY_STATUS)));
		incident.setSubject(JSONHelper.getString(response, KEY_SUBJECT));

		// Notified only after every field is set, so getIncident returns a complete object inside
		// notifySuccess.
		if (listener != null){
			listener.notifySuccess();
		}
	}
		
	public Incident getIncident(){
		return incident;
	}
}
