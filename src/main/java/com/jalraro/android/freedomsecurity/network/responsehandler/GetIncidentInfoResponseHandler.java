/*
 * Parses the detail reply for one incident into an Incident. It reads the top-level fields, an
 * optional property block with name, address and phone, and an optional list of comments, each
 * with sender, body and timestamps. The listener is notified once all parts are set.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.Comment;
import com.jalraro.android.freedomsecurity.entity.Incident;
import com.jalraro.android.freedomsecurity.entity.Property;
import com.jalraro.android.freedomsecurity.util.FormatUtil;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIncidentInfoResponseHandler extends BaseJsonResponseHandler {

	private static final String KEY_STATUS = "status";
	private static final String KEY_ATTACHMENT = "attachment_url";
	private static final String KEY_SUBJECT = "subject";
	private static final String KEY_BODY = "body";
	private static final String KEY_COMMENTS = "comments";
	private static final String KEY_PROPERTY = "property";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_SENDER = "sender";
	public static final String TAG = GetIncidentInfoResponseHandler.class.getSimpleName();
	
	/**
	 * Replaced with a new Incident on each success; before the first, getIncident returns null.
	 */
	Incident incident;

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		incident = new Incident();
		
		incident.setId(JSONHelper.getInt(response, KEY_ID));
		incident.setSubject(JSONHelper.getString(response, KEY_SUBJECT));
		incident.setSender(JSONHelper.getString(response, KEY_SENDER));
		incident.setBody(JSONHelper.getString(response, KEY_BODY));
		incident.setUpdatedAt(FormatUtil.stringToDate(JSONHelper.getString(response, KEY_UPDATED_AT)));
		incident.setCreatedAt(FormatUtil.stringToDate(JSONHelper.getString(response, KEY_CREATED_AT)));
		incident.setLatitude(JSONHelper.getString(response, KEY_LATITUDE));
		incident.setLongitude(JSONHelper.getString(response, KEY_LONGITUDE));
		incident.setAttachmentURL(JSONHelper.getString(response, KEY_ATTACHMENT));
		// The status text is turned into an IncidentStatus by fromString; the raw string is not
		// kept.
		incident.setStatus(Incident.IncidentStatus.fromString(JSONHelper.getString(response, KEY_STATUS)));
		
		// The property is built only when the key is present; otherwise setProperty is never
		// called, so callers should not assume a property exists.
		if (response.has(KEY_PROPERTY)){
			JSONObject propertyJsonObject = JSONHelper.getJSONObject(response, KEY_PROPERTY);
			Property property = new Property();
			property.setName(JSONHelper.getString(propertyJsonObject, KEY_NAME));
			property.setAddress(JSONHelper.getString(propertyJsonObject, KEY_ADDRESS));
			property.setPhone(JSONHelper.getString(propertyJsonObject, KEY_PHONE));
			incident.setProperty(property);
		}
		
		// Comments are attached only when the array is non-empty, matching how messages and stops
		// are handled in the other detail handlers.
		if (response.has(KEY_COMMENTS)){
			JSONArray commentsJsonArray = JSONHelper.getJSONArray(response, KEY_COMMENTS);
			if (commentsJsonArray.length() > 0){
				ArrayList<Comment> comments = new ArrayList<Comment>();
				for (int i=0; i<commentsJsonArray.length(); i++){
					JSONObject commentJsonObject = JSONHelper.getJSONObject(commentsJsonArray, i);
					Comment comment = new Comment();
					// Comments reuse the base keys id, created_at and updated_at, and the same
					// sender and body keys as the incident itself.
					comment.setId(JSONHelper.getInt(commentJsonObject, KEY_ID));
					comment.setSender(JSONHelper.getString(commentJsonObject, KEY_SENDER));
					comment.setBody(JSONHelper.getString(commentJsonObject, KEY_BODY));
					comment.setUpdatedAt(FormatUtil.stringToDate(JSONHelper.getString(commentJsonObject, KEY_UPDATED_AT)));
					comment.setCreatedAt(FormatUtil.stringToDate(JSONHelper.getString(commentJsonObject, KEY_CREATED_AT)));
					comments.add(comment);
				}
				incident.setComments(comments);
			}
		}
		
		// Called last so getIncident returns the finished incident, property and comments
		// included, from inside the callback.
		if (listener != null) {
			listener.notifySuccess();
		}
	}

	public Incident getIncident() {
		return incident;
	}
	
	
	
}
