/*
 * Parses a single JSON object describing a property into a Property, then notifies the listener.
 * The object carries the role, name, phone, coordinates, address, contact details and uuid. Each
 * successful response replaces the field with a new Property, and getProperty returns null until
 * onSuccess has run.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.Property;
import com.jalraro.android.freedomsecurity.entity.User;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import org.json.JSONObject;

/**
 * Get Property Info Response Handler
 * 
 */
public class GetPropertyInfoResponseHandler extends BaseJsonResponseHandler {
	public static final String TAG = GetPropertyInfoResponseHandler.class.getSimpleName();
	
	private static final String KEY_ROLE = "role";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_CONTACT_NAME = "contact_name";
	private static final String KEY_CONTACT_NUMBER = "contact_number";
	private static final String KEY_UUID = "uuid";
	
	Property property;
	
	public GetPropertyInfoResponseHandler(){
		super();
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		property = new Property();
		
		property.setId(JSONHelper.getInt(response, KEY_ID));
		// The role string is mapped to User.Role through fromString, the same conversion the login
		// handler applies to each property entry.
		property.setRole(User.Role.fromString(JSONHelper.getString(response, KEY_ROLE)));
		property.setName(JSONHelper.getString(response, KEY_NAME));
		property.setPhone(JSONHelper.getString(response, KEY_PHONE));
		// Latitude and longitude are kept as strings, matching how the other handlers store
		// coordinates.
		property.setLatitude(JSONHelper.getString(response, KEY_LATITUDE));
		property.setLongitude(JSONHelper.getString(response, KEY_LONGITUDE));
		property.setAddress(JSONHelper.getString(response, KEY_ADDRESS));
		property.setContactName(JSONHelper.getString(response, KEY_CONTACT_NAME));
		property.setContactNumber(JSONHelper.getString(response, KEY_CONTACT_NUMBER));
		property.setUuid(JSONHelper.getString(response, KEY_UUID));
		
		if (listener != null){
			listener.notifySuccess();
		}
	}
	
	public Property getProperty(){
		return property;
	}
}
