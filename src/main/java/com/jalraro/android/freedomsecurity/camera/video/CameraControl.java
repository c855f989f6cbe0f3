package com.jalraro.android.freedomsecurity.camera.video;

import com.jalraro.android.freedomsecurity.network.RestClient;
import com.jalraro.android.freedomsecurity.util.FormatUtil;
import com.jalraro.android.freedomsecurity.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

/**
 * The class that generates the proper URL to be served by CamServer to retrieve
 * the current and recorded video from.
 */
public class CameraControl {

    private static final String TAG = CameraControl.class.getSimpleName();

    /**
     * "%%7C" formats to the literal "%7C", an encoded '|', so each "||" separator in the
     * recorded-video query reaches the server already encoded.
     */
    private static final String COMMAND_BASE 			    = "WebConfig/RSetCGICamera.cgi?Action=Get&CamNumber=%d";
    private static final String COMMAND_CURRENT_VIDEO 		= COMMAND_BASE + "&GetCurVideo=FPS=%d";
    private static final String COMMAND_RECORDED_VIDEO 		= COMMAND_BASE + "&GetRecordVideo=StartTime=%s%%7C%%7CEndTime=%s%%7C%%7Cformat=%s";
    private static final String COMMAND_SYSTEM_TIME			= "WebConfig/RSetCGIGeneral.cgi";

    public static final int STANDARD_FPS	                = 60;

    private static final String DEFAULT_VIDEO_FORMAT		= "mjpeg";

    /**
     * Camera clock minus device clock, in ms. It stays 0 until the system time reply arrives, and
     * it stays 0 if that request fails.
     */
    long 	timeDiff;
    String 	baseUrl;
    int		camId;

    public CameraControl (int camId, String url){
        this.camId = camId;
        this.baseUrl = url;
        if(!baseUrl.endsWith("/")){
            baseUrl += "/";
        }
        // This is asynchronous, so URLs built before the reply arrives use a timeDiff of 0.
        getCameraSystemDate();
    }

    /**
     * Returns the full URL to retrieve the current live video from camera server
     * with the given Frame Per Second (FPS) value.
     * @param fps clamped to the range 1 to
     * {@link com.jalraro.android.freedomsecurity.camera.video.CameraControl#STANDARD_FPS}
     * @return A full URL to be used for retrieving the live video feed
     */
    public String getCurrentVideo(int fps){
        StringBuilder url = new StringBuilder(baseUrl);
        // Clamped to the range 1 to STANDARD_FPS: 0 or less becomes 1, 90 becomes 60, and 30 stays
        // 30.
        fps = fps <= 0 ? 1 : fps;
        fps = fps > STANDARD_FPS ? STANDARD_FPS : fps;
        url.append(String.format(COMMAND_CURRENT_VIDEO, camId, fps));
        LogUtils.debug(TAG, url.toString());
        return url.toString();
    }

    /**
     * Returns the full URL to retrieve the recorded video from
     * from the date specified by <code>startDate</code>
     * to the date specified by <code>endDate</code>
     * @param startDate The start date to get the video from
     * @param endDate The video end date to get video to
     * @return Full URL to used for retrieving the video
     */
    private String getRecordedVideo(Date startDate, Date endDate){
        StringBuilder url = new StringBuilder(baseUrl);
        // Digits are not pattern letters, so "000" is appended literally and the milliseconds are
        // always zero; for example 14:05:09 ends in "140509000".
        SimpleDateFormat sdf = new SimpleDateFormat(FormatUtil.DATE_FORMAT_CAMERA);
        LogUtils.debug(TAG, "RecordedVideo:");
        LogUtils.debug(TAG, "START: " + FormatUtil.dateToString(startDate));
        LogUtils.debug(TAG, "END: " + FormatUtil.dateToString(endDate));
        url.append(String.format(COMMAND_RECORDED_VIDEO, camId, FormatUtil.dateToString(startDate, sdf), FormatUtil.dateToString(endDate, sdf), DEFAULT_VIDEO_FORMAT));
        LogUtils.debug(TAG, url.toString());
        return url.toString();
    }

    /**
     * {@link #getRecordedVideo(java.util.Date,java.util.Date) Overloaded method}
     * to accept a {@link Calendar} start date; the end date is the current time.
     * Both dates are shifted by the camera server time difference.
     * @param startDate {@link Calendar} instance representing start date.
     * @return Full URL to be used for retrieving recorded video or null if
     * <code>startDate</code> is null.
     */
    public String getRecordedVideo(Calendar startDate){
        // Both times are shifted into camera time; if the camera clock runs 90000 ms ahead, start
        // and end each move 90 s later.
        return startDate == null ? null : getRecordedVideo(new Date(startDate.getTimeInMillis() + timeDiff), new Date(System.currentTimeMillis() + timeDiff));
    }

    /**
     * Query the camera server for the local system date.
     */
    public void getCameraSystemDate(){
        StringBuilder url = new StringBuilder(baseUrl);
        // The reply has only second precision, so timeDiff can be off by up to about a second,
        // plus the network delay.
        final SimpleDateFormat sdf = new SimpleDateFormat(FormatUtil.DATE_FORMAT_CAMERA_SYSTEM_TIME);
        url.append(COMMAND_SYSTEM_TIME);
        RequestParams params = new RequestParams();
        params.put("Action", "Get");
        params.put("SystemTime", "");
        LogUtils.debug(TAG, "System Date URL: " + url.toString());
        RestClient.get(url.toString(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtils.debug(TAG, "response Date: " + responseString);
                super.onSuccess(statusCode, headers, responseString);
                Date responseDate = FormatUtil.stringToDate(responseString, sdf);
                // A positive value means the camera clock is ahead of the device.
                timeDiff = (responseDate.getTime() - System.currentTimeMillis());
                LogUtils.debug(TAG, "timeDiff: " + timeDiff);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtils.error(TAG, Integer.toString(statusCode));
            }
        });

    }

    public long getTimeDiff(){
        return timeDiff;
    }

}
