package com.jalraro.android.freedomsecurity.loader;

import android.content.Context;

import com.jalraro.android.freedomsecurity.entity.Notification;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.GetNotificationListResponseHandler;

/**
 * Loads the user's notifications. The request carries only the auth token.
 */
public class NotificationLoader extends BaseLoader<Notification> {
	
	public NotificationLoader(Context context) {
		super(context);
		handler = new GetNotificationListResponseHandler();
		handler.setListener(this);
	}
	
	@Override
    protected void onForceLoad() {
		super.onForceLoad();
        if (!failed) {
            FSApiClient.getNotificationList(handler);
        }
    }
	
	@Override
	public void notifySuccess() {
		// The cast holds because the constructor set this handler type.
		deliverResult(((GetNotificationListResponseHandler)handler).getNotifications());
	}

}
