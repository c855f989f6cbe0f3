/*
 * Turns a JSON array of conversation summaries into Conversation objects, one per element. Each
 * holds subject, sender, body, dates, image flag, type, coordinates and read state. The listener
 * is notified after the whole array is read.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.Conversation;
import com.jalraro.android.freedomsecurity.util.FormatUtil;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetConversationListResponseHandler extends BaseJsonResponseHandler{

	private static final String KEY_CONVERSATION_TYPE = "conversation_type";
	private static final String KEY_IMAGE_ATTACHED = "image_attached";
	private static final String KEY_IS_READ = "is_read";
	private static final String KEY_SUBJECT = "subject";
	private static final String KEY_SENDER = "sender";
	private static final String KEY_BODY = "body";
	
	public static final String TAG = GetConversationListResponseHandler.class.getSimpleName();

	/**
	 * Null until a non-empty array arrives. An empty reply leaves it null, or holding a previous
	 * result if the handler is reused, so getConversations can return null.
	 */
	ArrayList<Conversation> conversations;
	
	public GetConversationListResponseHandler() {
		super();
	}

	public ArrayList<Conversation> getConversations() {
		return conversations;
	}
	
	@Override
	public void onSuccess(JSONArray jsonArray) {
		super.onSuccess(jsonArray);
		
		if (jsonArray.length() > 0){
			conversations = new ArrayList<Conversation>();
			for (int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = JSONHelper.getJSONObject(jsonArray, i);
				Conversation conversation = new Conversation();
				conversation.setId(JSONHelper.getInt(jsonObject, KEY_ID));
				conversation.setSubject(JSONHelper.getString(jsonObject, KEY_SUBJECT));
				conversation.setSender(JSONHelper.getString(jsonObject, KEY_SENDER));
				conversation.setBody(JSONHelper.getString(jsonObject, KEY_BODY));
				conversation.setUpdatedAt(FormatUtil.stringToDate(JSONHelper.getString(jsonObject, KEY_UPDATED_AT)));
				conversation.setCreatedAt(FormatUtil.stringToDate(JSONHelper.getString(jsonObject, KEY_CREATED_AT)));
				// The list reply carries only this flag; image links are read per message by
				// GetConversationInfoResponseHandler.
				conversation.setHasImage(JSONHelper.getBoolean(jsonObject, KEY_IMAGE_ATTACHED));
				conversation.setType(Conversation.ConversationType.fromString(JSONHelper.getString(jsonObject, KEY_CONVERSATION_TYPE)));
				// Latitude and longitude are kept as strings, as in the camera and incident
				// handlers, with no numeric parsing.
				conversation.setLatitude(JSONHelper.getString(jsonObject, KEY_LATITUDE));
				conversation.setLongitude(JSONHelper.getString(jsonObject, KEY_LONGITUDE));
				conversation.setRead(JSONHelper.getBoolean(jsonObject, KEY_IS_READ));
				conversations.add(conversation);
			}
		}
		// Notified after the list is filled so getConversations returns the parsed data inside the
		// callback.
		if (listener != null) {
			listener.notifySuccess();
		}
	}

	
	
}
