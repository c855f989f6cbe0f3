package com.jalraro.android.freedomsecurity.camera.video;

import android.os.AsyncTask;

import com.jalraro.android.freedomsecurity.util.LogUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Async Task to load the video stream in background
 * through a worker thread with {@link #doInBackground} methods,
 * and finally play the stream in the UI thread through {@link #onPostExecute} method.
 */
public class AsyncTaskCameraStreamReader extends
        AsyncTask<String, Void, MjpegInputStream>{

    private static final String TAG = AsyncTaskCameraStreamReader.class.getSimpleName();

    /**
     * weak reference to MjpegView class that streams the camera
     */
    private WeakReference<MjpegView> mv;

    /**
     * flag to mark the stream as cancelled manually.
     */
    private boolean isCanceled;

    /**
     * The connection timeout in ms for camera stream connection.
     */
    private static final int CONN_TIMEOUT = 5000;

    /**
     * Initialize the task state
     * @param mv {@link MjpegView} holding the stream
     */
    public AsyncTaskCameraStreamReader (MjpegView mv){
        // Held weakly so a pending task does not keep the view alive after it leaves the screen;
        // every use checks get() for null.
        this.mv = new WeakReference<MjpegView>(mv);
    }

    /**
     * When the task is executed this method will
     * connect to given streamUrl and get the {@link MjpegInputStream}.
     * @param params should contain one element specifying the video stream URL.
     * @return {@link #onPostExecute(MjpegInputStream)} will receive <code>null</code>
     * value if something went wrong, or the valid {@link MjpegInputStream} object
     * if the connection was successful.
     */
    @Override
    protected MjpegInputStream doInBackground(String... params) {
        MjpegInputStream stream = null;
        String streamUrl = null;
        if(!params[0].contains("http")){
            streamUrl = "http://" + params[0];
        }else{
            streamUrl = params[0];
        }

        DefaultHttpClient httpclient	= new DefaultHttpClient();
        HttpParams httpParams = httpclient.getParams();
        // The same 5000 ms limit applies to connecting and to each socket read wait, so a stream
        // that stalls longer than that makes a later frame read throw.
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, CONN_TIMEOUT);
        LogUtils.debug(TAG, "1. Sending http request");
        try {
            HttpResponse response = httpclient.execute (new HttpGet (URI.create(streamUrl.trim())));

            LogUtils.debug(TAG, "2. Request finished, status = " + response.getStatusLine().getStatusCode());
            // Only status 200 yields a stream; any other status releases the connection and returns
            // null, just like a connection failure.
            if(response.getStatusLine().getStatusCode() == 200) {
                stream = new MjpegInputStream(response.getEntity().getContent());
            } else {
                httpclient.getConnectionManager().shutdown();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "Request failed-ClientProtocolException", e);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "Request failed-IOException", e);
        }
        return stream;
    }

    /**
     * Executed in the UI thread, starts the player where the video feed
     * produced by the {@link MjpegInputStream} is passed to the
     * {@link MjpegView} rendered on the screen.
     * @param result Initilaized {@link MjpegInputStream} that contains the video feed
     * if the stream has successfully connected, or <code>null</code> if there is any problem.
     */
    @Override
    protected void onPostExecute(MjpegInputStream result) {
        // A null result means the connection failed, so the placeholder image is shown instead of
        // video.
        if(result == null){
            if(mv != null && mv.get() != null){
                mv.get().setDefaultBackground();
            }
        }else{
            if (mv != null && mv.get() != null) {
                // A stream that arrives after setCanceled(true) is not played but closed; cleanup
                // runs instead.
                if(!isCanceled && !isCanceled()){
                    LogUtils.debug(TAG, "********TASK STARTED VIDEO*********");
                    mv.get().setSource(result);
                    if(result != null){
                        result.setSkip(1);
                    }
                }else{
                    try {
                        result.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    cleanup();
                }
            }
        }
    }

    /**
     * Stops playback and frees {@link MjpegInputStream} object attached to {@link MjpegView}
     */
    public void cleanup(){
        // Playback is stopped first so the view's reading loop ends before its frame and source
        // are dropped; setSource(null) does not restart playback.
        if (mv != null && mv.get() != null) {
            mv.get().stopPlayback();
            LogUtils.debug(TAG, "********TASK CLEANUP*********");
            mv.get().freeCameraMemory();
            mv.get().setSource(null);
        }
    }

    /**
     * Returns the state of manual cancel of the stream connection task
     * @return true if {@link #cleanup} method is being called because of manual stream
     * cancelation
     */
    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Manually cancel the attached stream
     * @param isCanceled true to cancel the stream, false to not
     */
    public void setCanceled(boolean isCanceled) {
        // Within this class the flag is read only in onPostExecute, so it only affects a stream
        // that has not yet been handed to the view.
        LogUtils.debug(TAG, "********TASK CANCELED*********");
        this.isCanceled = isCanceled;
    }
}
