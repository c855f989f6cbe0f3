package com.jalraro.android.freedomsecurity.network;

import com.jalraro.android.freedomsecurity.util.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * All requests go through one shared static AsyncHttpClient, so the timeout set in the static
 * block applies to every get, post and delete.
 */
public class RestClient {

    private static final String TAG = RestClient.class.getSimpleName();
    private static final String BASE_URL_STAGING        = "https://test.example/api/v1/";
    private static final String BASE_URL                = "https://api.example/api/v1/";
    private static final String API_VERSION             = "api/v1/";
    /**
     * The client timeout is in milliseconds, so 60000 is 60 seconds.
     */
    private static final int TIME_OUT = 60000;

    private static AsyncHttpClient client = new AsyncHttpClient();
    
    static{
    	client.setTimeout(TIME_OUT);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        LogUtils.debug(TAG, "GET: " + url);
        // params must not be null, because its toString is logged before the request is sent. The
        // same holds in post.
        LogUtils.debug(TAG, "Params: " + params.toString());
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        LogUtils.debug(TAG, "POST: " + url);
        LogUtils.debug(TAG, "Params: " + params.toString());
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
        LogUtils.debug(TAG, "DELETE: " + url);
        client.delete(getAbsoluteUrl(url), responseHandler);
    }

    /**
     * The path is joined as is: "cameras" is appended straight after the trailing slash of the
     * base URL, so callers pass paths without a leading slash. A whole URL, such as a camera's,
     * is used as it is. The system property "api.url" replaces BASE_URL, e.g. for a test server.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
    	return relativeUrl.startsWith("http") ? relativeUrl : System.getProperty("api.url", BASE_URL) + relativeUrl;
    }
}
