/*
 * Parses the detail reply for one conversation: its id, subject and timestamps from the top level,
 * plus its messages, then notifies the listener. Unlike the list handler it expects a single
 * object, and each message also records its body, image link, sender name and is_owner flag.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.Conversation;
import com.jalraro.android.freedomsecurity.entity.Message;
import com.jalraro.android.freedomsecurity.util.FormatUtil;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetConversationInfoResponseHandler extends BaseJsonResponseHandler {

	private static final String KEY_SUBJECT = "subject";
	private static final String KEY_BODY = "body";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_SENDER_NAME = "sender_name";
	private static final String KEY_IS_OWNER = "is_owner";
	private static final String KEY_MESSAGES = "messages";
	public static final String TAG = GetConversationInfoResponseHandler.class.getSimpleName();
	
	Conversation conversation;
	
	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		// A new Conversation is built on each success, replacing any earlier one held by this
		// handler.
		conversation = new Conversation();
		
		conversation.setId(JSONHelper.getInt(response, KEY_ID));
		conversation.setSubject(JSONHelper.getString(response, KEY_SUBJECT));
		// Both timestamps go through FormatUtil.stringToDate, the same conversion used for message
		// dates and list dates.
		conversation.setCreatedAt(FormatUtil.stringToDate(JSONHelper.getString(response, KEY_CREATED_AT)));
		conversation.setUpdatedAt(FormatUtil.stringToDate(JSONHelper.getString(response, KEY_UPDATED_AT)));
		
		// Messages are attached only when the key exists and the array is non-empty; otherwise
		// setMessages is never called and the conversation keeps its default.
		if (response.has(KEY_MESSAGES)){
			JSONArray messagesJsonArray = JSONHelper.getJSONArray(response, KEY_MESSAGES);
			if (messagesJsonArray.length() > 0){
				ArrayList<Message> messages = new ArrayList<Message>();
				for (int i=0; i<messagesJsonArray.length(); i++){
					JSONObject messageJsonObject = JSONHelper.getJSONObject(messagesJsonArray, i);
					Message message = new Message();
					message.setId(JSONHelper.getInt(messageJsonObject, KEY_ID));
					message.setBody(JSONHelper.getString(messageJsonObject, KEY_BODY));
					message.setImageLink(JSONHelper.getString(messageJsonObject, KEY_IMAGE));
					message.setCreatedAt(FormatUtil.stringToDate(JSONHelper.getString(messageJsonObject, KEY_CREATED_AT)));
					message.setSenderName(JSONHelper.getString(messageJsonObject, KEY_SENDER_NAME));
					message.setOwner(JSONHelper.getBoolean(messageJsonObject, KEY_IS_OWNER));
					messages.add(message);
				}
				conversation.setMessages(messages);
			}
		}
		
		// Notified last, after the conversation is complete, so getConversation returns the full
		// result.
		if (listener != null) {
			listener.notifySuccess();
		}
	}

	public Conversation getConversation() {
		return conversation;
	}
	
	
	
}
