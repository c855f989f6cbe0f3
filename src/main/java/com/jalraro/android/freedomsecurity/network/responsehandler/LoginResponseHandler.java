/*
 * Handles the login response before notifying the listener, storing three things. The
 * authentication token goes into the static FSApiClient.auth_token, where later client requests
 * can reach it. The current user goes to the app object inherited from the base handler. The
 * user's properties are stored on the same object as a map keyed by property id.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.Property;
import com.jalraro.android.freedomsecurity.entity.User;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login Response Handler
 * 
 */
public class LoginResponseHandler extends BaseJsonResponseHandler {
	public static final String TAG = LoginResponseHandler.class.getSimpleName();
	
	private static final String KEY_PHONE = "phone";
	private static final String KEY_ROLE = "role";
	private static final String KEY_TOKEN = "authentication_token";
	private static final String KEY_PROPERTIES = "properties";
	private static final String KEY_EMAIL = "email";
	
	public LoginResponseHandler(){
		super();
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		// The token is only replaced when the key is present, so an earlier token survives a
		// response without one.
		if (response.has(KEY_TOKEN)){
			FSApiClient.auth_token = JSONHelper.getString(response, KEY_TOKEN);
		}
		
		User user = new User();
		user.setId(JSONHelper.getInt(response, KEY_ID));
		user.setName(JSONHelper.getString(response, KEY_NAME));
		user.setEmail(JSONHelper.getString(response, KEY_EMAIL));
		app.setCurrentUser(user);  
		
		if (response.has(KEY_PROPERTIES)){
			 JSONArray properties = JSONHelper.getJSONArray(response, KEY_PROPERTIES);
			 if (properties.length() > 0){
				 // Keyed by property id, so duplicate ids in the array leave only the last entry
				 // in the map.
				 HashMap<Integer, Property> propertyMap = new HashMap<Integer, Property>();
				 for (int i=0; i<properties.length(); i++){  
					 JSONObject obj = JSONHelper.getJSONObject(properties, i);
					 Property property = new Property();
					 property.setId(JSONHelper.getInt(obj, KEY_ID));
					 property.setRole(User.Role.fromString(JSONHelper.getString(obj, KEY_ROLE)));
					 property.setName(JSONHelper.getString(obj, KEY_NAME));
					 property.setPhone(JSONHelper.getString(obj, KEY_PHONE));
					 property.setLatitude(JSONHelper.getString(obj, KEY_LATITUDE));
					 property.setLongitude(JSONHelper.getString(obj, KEY_LONGITUDE));
					 propertyMap.put(property.getId(), property);
					 
					 //get first property to display
					 if (i == 0){ 
						 app.setCurrentPropertyId(property.getId());
					 }
				 }
				 // Reached only when the array has at least one entry; an empty or absent array
				 // leaves the app's earlier properties and current property id untouched.
				 app.setProperties(propertyMap);
			 } 
		}  
		
		if (listener != null){
			listener.notifySuccess();
		}
	}
}
