package com.jalraro.android.freedomsecurity.network;

import android.graphics.Bitmap;

import com.jalraro.android.freedomsecurity.util.BitmapUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Static facade over RestClient that builds each endpoint path and its parameters. All calls are
 * asynchronous and report through the given handler.
 */
public class FSApiClient {
	private static final int ATTACHMENT_HEIGHT = 200;
	private static final int ATTACHMENT_WIDTH = 300;
	private static final String TAG = FSApiClient.class.getSimpleName();
    
	/**
	 * Signed requests copy whatever value this holds at the moment of the call.
	 */
	public static String auth_token = "";
    
    /**
     * Unsigned call that sends email and password to create a token.
     */
    public static void login(String username, String password, AsyncHttpResponseHandler responseHandler) {
    	RequestParams params = new RequestParams();
    	params.put("email", username);
		params.put("password", password);
		
		RestClient.post("tokens", params, responseHandler);
    }
    
    public static void logout(AsyncHttpResponseHandler responseHandler) {
    	// The token goes in the path, for example token "abc" gives "tokens/abc".
    	RestClient.delete(String.format("tokens/%s", auth_token), responseHandler);
    }
    
    public static void requestPasswordReset(String email, AsyncHttpResponseHandler responseHandler) {
    	RequestParams params = new RequestParams();
    	params.put("email", email);
		
		// Unsigned GET, so the email travels as a query parameter.
		RestClient.get("users/password/reset", params, responseHandler);
    }
    
    public static void getCameraList(int propertyId, AsyncHttpResponseHandler responseHandler) {
    	// Paths are built with %d, for example propertyId 12 gives "properties/12/cameras".
    	RestClient.get(String.format("properties/%d/cameras", propertyId), getSignedRequestParams(), responseHandler);
    }
    
    public static void getGuardTourList(int propertyId, AsyncHttpResponseHandler responseHandler) {
    	RestClient.get(String.format("properties/%d/guard_tours", propertyId), getSignedRequestParams(), responseHandler);
    }
    
    public static void getGuardTourInfo(int propertyId, int guardTourId, AsyncHttpResponseHandler responseHandler) {
    	RestClient.get(String.format("properties/%d/guard_tours/%d", propertyId, guardTourId), getSignedRequestParams(), responseHandler);
    }
    
    public static void getRoleUserInfo(int propertyId, int roleUserId, AsyncHttpResponseHandler responseHandler) {
    	RestClient.get(String.format("properties/%d/users/%d", propertyId, roleUserId), getSignedRequestParams(), responseHandler);
    }
    
    public static void getPropertyInfo(int propertyId, AsyncHttpResponseHandler responseHandler) {
    	RestClient.get(String.format("properties/%d", propertyId), getSignedRequestParams(), responseHandler);
    }
    
    public static void getConversationList(AsyncHttpResponseHandler responseHandler) {
    	RestClient.get("conversations", getSignedRequestParams(), responseHandler);
    }
    
    public static void getConversationInfo(int conversationId, AsyncHttpResponseHandler responseHandler) {
    	RestClient.get(String.format("conversations/%d", conversationId), getSignedRequestParams(), responseHandler);
    }
    
    public static void getContactList(AsyncHttpResponseHandler responseHandler) {
    	RestClient.get("conversations/contacts", getSignedRequestParams(), responseHandler);
    }
    
    public static void getNotificationList(AsyncHttpResponseHandler responseHandler) {
    	RestClient.get("notifications", getSignedRequestParams(), responseHandler);
    }
    
    public static void getIncidentList(int propertyId, AsyncHttpResponseHandler responseHandler) {
    	RestClient.get(String.format("properties/%d/incidents", propertyId), getSignedRequestParams(), responseHandler);
    }
    
    public static void getIncidentInfo(int incidentId, AsyncHttpResponseHandler responseHandler) {
    	RestClient.get(String.format("incidents/%d", incidentId), getSignedRequestParams(), responseHandler);
    }
    
    public static void sendDistress(int propertyId, String latitude, String longitude, AsyncHttpResponseHandler responseHandler) {
    	RequestParams params = getSignedRequestParams();
    	// Coordinates are sent as the strings given, with no formatting or validation.
    	params.add("latitude", latitude);
		params.add("longitude", longitude);
    	RestClient.post(String.format("properties/%d/distresses", propertyId), params, responseHandler);
    }
    
    /* Sends an incident.
     * Params:
     * 		propertyId			target property
     * 		description			description of the incident
     * 		latitude			the current latitude
     * 		longitude			the current longitude
     * 		responseHandler		a base response handler to get the network response
     */
    public static void sendIncident(int propertyId, String description, String latitude, String longitude, String attachmentFileName, AsyncHttpResponseHandler responseHandler) {
    	RequestParams params = getIncidentRequestParams(description, latitude, longitude, attachmentFileName);
    	RestClient.post(String.format("properties/%d/incidents", propertyId), params, responseHandler);
    }
    
    /* Sends a camera incident.
     * Params:
     * 		propertyId			target property
     * 		cameraId			target camera
     * 		description			description of the incident
     * 		latitude			the current latitude
     * 		longitude			the current longitude
     * 		responseHandler		a base response handler to get the network response
     */
    public static void sendCameraIncident(int propertyId, int cameraId, String description, String latitude, String longitude, String attachmentFileName, AsyncHttpResponseHandler responseHandler) {
    	RequestParams params = getIncidentRequestParams(description, latitude, longitude, attachmentFileName);
    	RestClient.post(String.format("properties/%d/cameras/%d/incidents", propertyId, cameraId), params, responseHandler);
    }
    
    /* Replies to a conversation.
     * Params:
     * 		conversationId		target conversation
     * 		cameraId			target camera
     * 		message				the reply message
     * 		responseHandler		a base response handler to get the network response
     */
    public static void replyConversation(int conversationId, int cameraId, String message, AsyncHttpResponseHandler responseHandler) {
    	RequestParams params = getSignedRequestParams();
    	params.add("body", message);
    	RestClient.post(String.format("conversations/%d/reply", conversationId), params, responseHandler);
    }
    
    /* Visits a guard stop using bar code
     * Params:
     * 		propertyId			the current property
     * 		guardTourId			the current guard tour
     * 		guardStopId			the current guard stop
     * 		barCode				the bar code content
     * 		responseHandler		a base response handler to get the network response
     */
    public static void checkGuardStop(int propertyId, int guardTourId, int guardStopId, String barCode, AsyncHttpResponseHandler responseHandler) {
    	RequestParams params = getSignedRequestParams();
    	params.add("uid", barCode);
    	// "qr" tells the server that uid holds scanned code content, as opposed to "image" for
    	// photo checks.
    	params.add("type", "qr");
    	RestClient.post(String.format("properties/%d/guard_tours/%d/paths/%d/check", propertyId, guardTourId, guardStopId), params, responseHandler);
    }
    
    /* Visits a guard stop using a picture
     * Params:
     * 		propertyId			the current property
     * 		guardTourId			the current guard tour
     * 		guardStopId			the current guard stop
     * 		latitude			the current latitude
     * 		longitude			the current longitude
     * 		attachmentFileName	the file name to be uploaded
     * 		responseHandler		a base response handler to get the network response
     */
    public static void checkGuardStopWithPhoto(int propertyId, int guardTourId, int guardStopId, String latitude, String longitude, String attachmentFileName, AsyncHttpResponseHandler responseHandler) {
    	RequestParams params = getSignedRequestParams();
    	// A photo check sends the image type and location together with the downscaled attachment.
    	params.add("type", "image");
    	params.add("latitude", latitude);
		params.add("longitude", longitude);
		addFileAttachment(attachmentFileName, params);
    	RestClient.post(String.format("properties/%d/guard_tours/%d/paths/%d/check", propertyId, guardTourId, guardStopId), params, responseHandler);
    }
    
	/* Sends a new alert message.
     * Params:
     * 		subject				subject of the message
     * 		body				body of the alert message
     * 		attachmentFileName	attachment file
     * 		responseHandler		a base response handler to get the network response
     */
    public static void sendAlertToRecipients(String subject, String body, String attachmentFileName, ArrayList<Integer> recipients, AsyncHttpResponseHandler responseHandler) {
    	RequestParams params = getSignedRequestParams();
    	params.add("subject", subject);
    	params.add("body", body);
		
		// recipient ids
		for (Integer roleUser : recipients) {
        	// Each id is added under the same "recipients[]" key so they arrive as one array. An
        	// empty list sends no recipients.
        	params.add("recipients[]", roleUser.toString());
        }
		
		// add attachment
		addFileAttachment(attachmentFileName, params);
    	
    	RestClient.post("conversations", params, responseHandler);

    }
    
    /**
     * Every authenticated call starts from this, which adds auth_token as an ordinary request
     * parameter.
     */
    private static RequestParams getSignedRequestParams() {
    	RequestParams params = new RequestParams();
    	params.put("auth_token", auth_token);
    	
    	return params;
    }
    
    /**
     * Shared by both incident endpoints, so property and camera incidents carry identical fields.
     */
    private static RequestParams getIncidentRequestParams(String description, String latitude, String longitude, String attachmentFileName) {
    	RequestParams params = getSignedRequestParams();
    	params.add("body", description);
		params.add("latitude", latitude);
		params.add("longitude", longitude);
		addFileAttachment(attachmentFileName, params);
		
		return params;
    }
    
    private static void addFileAttachment(String attachmentFileName, RequestParams params) {
    	// A null or empty file name sends no attachment. A file that cannot be decoded is also
    	// skipped without error.
    	if (attachmentFileName != null && attachmentFileName.length() > 0) {
    		// Requests a bitmap sampled for a 300 by 200 target to keep the upload small.
    		Bitmap originalBitmap = BitmapUtil.decodeSampledBitmapFromFile(
    				ATTACHMENT_WIDTH,
    				ATTACHMENT_HEIGHT, 
    				attachmentFileName);
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		
    		if (originalBitmap != null) {
	    		// PNG is lossless, so the quality value 70 has no effect on the output.
	    		originalBitmap.compress(Bitmap.CompressFormat.PNG, 70, bos);
	    		InputStream in = new ByteArrayInputStream(bos.toByteArray());
	    		// Sent as a stream part named "attachment" with content type image/png.
	    		params.put("attachment", in, "image/png");
			}
		}
    }
    
}
