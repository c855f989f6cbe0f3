/*
 * Flattens a contacts reply into one list of Contact entries, each a display name plus a list of
 * user ids. Group contacts come first, one per role of each property under "properties". They are
 * followed by one single-user contact per entry under "users". The listener is told once, after
 * both passes finish.
 */
package com.jalraro.android.freedomsecurity.network.responsehandler;

import com.jalraro.android.freedomsecurity.entity.Contact;
import com.jalraro.android.freedomsecurity.util.JSONHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetContactsResponseHandler extends BaseJsonResponseHandler {

	private static final String KEY_ROLES = "roles";
	private static final String KEY_USERS = "users";
	private static final String KEY_PROPERTIES = "properties";
	public static final String TAG = GetContactsResponseHandler.class.getSimpleName();
	
	ArrayList<Contact> contacts;
	
	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		// Rebuilt on every success, so an empty or keyless reply leaves an empty list rather than
		// null.
		contacts = new ArrayList<Contact>();
		
		JSONArray propertyContactsJsonArray = JSONHelper.getJSONArray(response, KEY_PROPERTIES);
		if (propertyContactsJsonArray != null && propertyContactsJsonArray.length() > 0){
			for (int i=0; i<propertyContactsJsonArray.length(); i++){
				JSONObject propertyJsonObject = JSONHelper.getJSONObject(propertyContactsJsonArray, i);
				String propertyName = JSONHelper.getString(propertyJsonObject, KEY_NAME);
				JSONArray propertyRolesJsonArray = JSONHelper.getJSONArray(propertyJsonObject, KEY_ROLES);
				if (propertyRolesJsonArray != null && propertyRolesJsonArray.length() > 0){
					for (int j=0; j<propertyRolesJsonArray.length(); j++){
						JSONObject roleJsonObject = JSONHelper.getJSONObject(propertyRolesJsonArray, j);
						String roleName = JSONHelper.getString(roleJsonObject, KEY_NAME);
						JSONArray roleUsersJsonArray = JSONHelper.getJSONArray(roleJsonObject, KEY_USERS);
						// A role with no users gets a Contact with no ids, which the check below
						// drops, so roles without users never reach the list.
						Contact contact = new Contact();
						if (roleUsersJsonArray != null && roleUsersJsonArray.length() > 0) {
							// Property "North Gate" with role "Guard" gives the name "North Gate's
							// Guard", and users 4 and 9 under that role give ids [4, 9].
							contact.setName(propertyName + "'s " + roleName);
							ArrayList<Integer> userIds = new ArrayList<Integer>();
							for (int k=0; k<roleUsersJsonArray.length(); k++){
								userIds.add(JSONHelper.getInt(JSONHelper.getJSONObject(roleUsersJsonArray, k), KEY_ID));
							}
							contact.setUserIds(userIds);
						}
						if (contact.getUserIds() != null && contact.getUserIds().size() > 0){
							contacts.add(contact);
						}
					}
				}
			}
		}
		
		JSONArray userContactsJsonArray = JSONHelper.getJSONArray(response, KEY_USERS);
		if (userContactsJsonArray != null && userContactsJsonArray.length() > 0){
			for (int i=0; i<userContactsJsonArray.length(); i++){
				JSONObject userJsonObject = JSONHelper.getJSONObject(userContactsJsonArray, i);
				Contact contact = new Contact();
				contact.setName(JSONHelper.getString(userJsonObject, KEY_NAME));
				ArrayList<Integer> userIds = new ArrayList<Integer>();
				// A direct user contact always holds exactly one id, the user's own.
				userIds.add(JSONHelper.getInt(userJsonObject, KEY_ID));
				contact.setUserIds(userIds);
				contacts.add(contact);
			}
		}
		// Sent after both loops so the listener sees the complete list.
		if (listener != null) {
			listener.notifySuccess();
		}
	}

	public ArrayList<Contact> getContacts() {
		return contacts;
	}
	
	

}
