/*
 * Loads the contact list through the BaseLoader sequence: unless the base class failed the load
 * for being offline, it requests "conversations/contacts" and delivers the contacts the handler
 * parsed.
 */
package com.jalraro.android.freedomsecurity.loader;

import android.content.Context;

import com.jalraro.android.freedomsecurity.entity.Contact;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.GetContactsResponseHandler;

public class ContactLoader extends BaseLoader<Contact> {
	
	public ContactLoader(Context context) {
		super(context);
		handler = new GetContactsResponseHandler();
		// The handler is given this loader as its listener, which lets notifySuccess read the
		// contacts from it.
		handler.setListener(this);
	}
	
	@Override
    protected void onForceLoad() {
		super.onForceLoad();
        if (!failed) {
            FSApiClient.getContactList(handler);
        }
    }
	
	@Override
	public void notifySuccess() {
		deliverResult(((GetContactsResponseHandler)handler).getContacts());
	}

}
