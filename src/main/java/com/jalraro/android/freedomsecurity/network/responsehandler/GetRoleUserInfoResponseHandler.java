/*
 * Reads a user's id, name, email and role from a JSON object into a new User, then notifies the
 * listener. getUser returns that user, or null before any success.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.User;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import org.json.JSONObject;

/**
 * Get Role User Info Response Handler
 * 
 */
public class GetRoleUserInfoResponseHandler extends BaseJsonResponseHandler {
	public static final String TAG = GetRoleUserInfoResponseHandler.class.getSimpleName();
	
	private static final String KEY_EMAIL = "email";
	private static final String KEY_ROLE = "role";
	
	User user;
	
	
	public GetRoleUserInfoResponseHandler(){
		super();
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		user = new User();
		
		user.setId(JSONHelper.getInt(response, KEY_ID));
		user.setName(JSONHelper.getString(response, KEY_NAME));
		user.setEmail(JSONHelper.getString(response, KEY_EMAIL));
		// The role string is turned into a User.Role via fromString.
		user.setRole(User.Role.fromString(JSONHelper.getString(response, KEY_ROLE)));
		
		if (listener != null){
			listener.notifySuccess();
		}
	}
	
	public User getUser(){
		return user;
	}
}
