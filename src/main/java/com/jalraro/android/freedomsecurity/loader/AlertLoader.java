/*
 * Loads the conversation list through the shared BaseLoader sequence: a forced load sends the
 * "conversations" request unless BaseLoader has already marked the load failed, and the
 * conversations parsed by the handler become the delivered result.
 */
package com.jalraro.android.freedomsecurity.loader;

import android.content.Context;

import com.jalraro.android.freedomsecurity.entity.Conversation;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.GetConversationListResponseHandler;

public class AlertLoader extends BaseLoader<Conversation> {
	
	public AlertLoader(Context context) {
		super(context);
		// One handler, with this loader as its listener, is built once and reused for every
		// reload.
		handler = new GetConversationListResponseHandler();
		handler.setListener(this);
	}
	
	@Override
    protected void onForceLoad() {
		super.onForceLoad();
        if (!failed) {
            FSApiClient.getConversationList(handler);
        }
    }

	@Override
	public void notifySuccess() {
		// The cast is needed because BaseLoader stores the handler under its base type.
		deliverResult(((GetConversationListResponseHandler)handler).getConversations());
	}

}
