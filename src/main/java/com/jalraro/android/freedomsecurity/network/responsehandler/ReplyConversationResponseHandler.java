/*
 * Builds a Message from the JSON object returned after a reply is posted, then notifies the
 * listener. getMessage returns that message, or null before onSuccess has run.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.Message;
import com.jalraro.android.freedomsecurity.util.FormatUtil;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import org.json.JSONObject;

/**
 * Reply Conversation Response Handler
 * 
 */
public class ReplyConversationResponseHandler extends BaseJsonResponseHandler {
	public static final String TAG = ReplyConversationResponseHandler.class.getSimpleName();
	
	private static final String KEY_BODY = "body";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_SENDER_NAME = "sender_name";
	private static final String KEY_IS_OWNER = "is_owner"; 
	
	Message message;
	
	public ReplyConversationResponseHandler(){
		super();
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		message = new Message();
		
		message.setId(JSONHelper.getInt(response,KEY_ID));
		message.setBody(JSONHelper.getString(response,KEY_BODY));
		message.setImageLink(JSONHelper.getString(response, KEY_IMAGE));
		// Only a creation date is parsed for a message; no updated date is read.
		message.setCreatedAt(FormatUtil.stringToDate(JSONHelper.getString(response,KEY_CREATED_AT)));
		message.setSenderName(JSONHelper.getString(response,KEY_SENDER_NAME));
		// is_owner is read as a boolean via JSONHelper.getBoolean, while the other fields are
		// strings, ints or a parsed date.
		message.setOwner(JSONHelper.getBoolean(response,KEY_IS_OWNER));
		
		if (listener != null){
			listener.notifySuccess();
		}
	}
	
	public Message getMessage(){
		return message;
	}
}
