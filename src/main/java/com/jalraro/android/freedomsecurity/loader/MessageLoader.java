/*
 * Loads the messages of one conversation, chosen by id, through the BaseLoader sequence. It
 * requests that conversation's info and delivers the conversation's message list instead of the
 * conversation itself.
 */
package com.jalraro.android.freedomsecurity.loader;

import android.content.Context;

import com.jalraro.android.freedomsecurity.entity.Message;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.GetConversationInfoResponseHandler;

import java.util.ArrayList;

public class MessageLoader extends BaseLoader<Message> {
	private int id;
	
	public MessageLoader(Context context, int id) {
		super(context);
		this.id = id;
		handler = new GetConversationInfoResponseHandler();
		handler.setListener(this);
	}
	
	@Override
    protected void onForceLoad() {
		super.onForceLoad();
        if (!failed) {
            FSApiClient.getConversationInfo(id, handler);
        }
    }

	@Override
	public void notifySuccess() {
		// Starts as an empty list, so a missing conversation delivers an empty list and null still
		// means only a failure.
		ArrayList<Message> messages = new ArrayList<Message>();
		if ( ((GetConversationInfoResponseHandler)handler).getConversation() != null )
			messages = ((GetConversationInfoResponseHandler)handler).getConversation().getMessages();
		deliverResult(messages);
	}

}
