package com.jalraro.android.freedomsecurity.camera.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;
import com.jalraro.android.freedomsecurity.util.HandlerHelper;
import com.jalraro.android.freedomsecurity.util.LogUtils;
import com.jalraro.android.freedomsecurity.util.RecyclingBitmapDrawable;

import java.io.IOException;

/**
 * ImageView that reads MJPEG frames on a thread it starts itself and posts each frame to the view.
 */
public class MjpegView extends ImageView implements Runnable{


    private static final String TAG = MjpegView.class.getSimpleName();

    /**
     * sleep(0) gives no pause, so the loop reads frames as fast as the stream delivers them.
     */
    public static final long THREAD_DELAY = 0L;

    Bitmap bm;
    /**
     * The stop signal, cleared by stopPlayback or by a failed read; the loop checks it before each
     * frame, so a read already in progress still completes after stopPlayback.
     */
    volatile boolean mRun = false;
    private Thread thread = null;
    private MjpegInputStream mIn = null;

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setClickable(false);
    }

    @Override
    public void run() {
        while(mRun){
            LogUtils.debug(TAG, "Camera Thread is running" + Thread.currentThread());
            try {
                Thread.sleep(THREAD_DELAY);
                readStream();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clear the drawable to release the Bitmap.
        setImageDrawable(null);
        // setImageDrawable posts its work, so the drawable is actually cleared after detach has
        // returned.
        super.onDetachedFromWindow();
    }

    /**
     * Sets a drawable as the content of this ImageView on the handler thread.
     * This does Bitmap reference counting iff a Bitmap is involved.
     *
     * @param drawable The drawable to set on the view.
     */
    @Override
    public void setImageDrawable(final Drawable drawable) {
        // Call super to set new Drawable
        HandlerHelper.getHandlerInstance().post(new Runnable() {
            @Override
            public void run() {
                // Keep hold of previous Drawable, read when this post runs so each frame is
                // released once
                final Drawable previousDrawable = getDrawable();
                MjpegView.super.setImageDrawable(drawable);
                // Notify new Drawable that it is being displayed
                notifyDrawable(drawable, true);

                // Notify old Drawable so that it can be recycled, if necessary
                notifyDrawable(previousDrawable, false);
            }
        });
    }

    private void readStream(){
        // Read once, as stopPlayback may clear mIn from the UI thread meanwhile.
        MjpegInputStream in = mIn;
        try {
            if(in != null){
                // Kept so takeSnapshot can return the last frame read.
                bm = in.readMjpegFrame();
                setImageDrawable(BitmapUtil.getImagesDrawable(bm));
            }

        } catch (IOException e) {
            // A source that dropped or ended stops the loop with the last frame shown; one closed by
            // stopPlayback has been cleared and the loop stopped there already.
            e.printStackTrace();
            if(mIn == in){
                mRun = false;
            }
        }
    }

    /**
     * Useful in case of snapshot is needed.
     * @return Bitmap containing The last drawn frame.
     */
    public Bitmap takeSnapshot(){
        return bm;
    }

    public void setDefaultBackground() {
        setImageDrawable(BitmapUtil.getImagesDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.camera_placeholder)));
    }

    public void freeCameraMemory() {
        LogUtils.debug(TAG, "****freeCameraMemory() CALLED****");
        // Drops only the snapshot reference; the drawable already shown is not affected.
        bm = null;
    }

    public void setSource(MjpegInputStream source) {
        mIn = source;
        // Null only clears the source, while each non-null source starts a new reading thread.
        if(mIn != null) {
            startPlayback();
        }
    }

    public boolean isStreaming() {
        return mRun;
    }

    public void stopPlayback() {
        LogUtils.debug(TAG, "****CAMERA STOP CALLED****");
        mRun = false;
        // The thread is not joined, so closing mIn below can make a read in progress throw an
        // IOException, which readStream logs.
        thread = null;
        if(mIn != null){
            try {
                mIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mIn = null;
        }
    }

    public void startPlayback() {
        // Set before start so the new thread does not find the loop condition false and exit at
        // once.
        mRun = true;
        thread = new Thread(this);
        thread.start();
    }

    public boolean isRunning() {
        return mRun;
    }

    /**
     * Notifies the drawable that it's displayed state has changed.
     *
     * @param drawable The drawable to notify
     * @param isDisplayed boolean indicating whether the drawable is displayed
     */
    private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
        // Recursion covers nested layers; null and other drawable types fail both checks and are
        // ignored.
        if (drawable instanceof RecyclingBitmapDrawable) {
            // The drawable is a RecyclingBitmapDrawable, so notify it
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            // The drawable is a LayerDrawable, so recurse on each layer
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int z = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < z; i++) {
                notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }
}
