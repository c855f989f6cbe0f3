/*
 * Helpers that turn files and downloaded bytes into bitmaps no larger than needed, and that create
 * files for new pictures. Both decoders first read only the image bounds, then pick a power-of-two
 * sample size with calculateInSampleSize, then decode the pixels. The worker tasks run one of
 * these decoders off the main thread on the path or URL passed to execute. They set the result
 * into an ImageView held only weakly, so a view that has gone away is not kept alive by the task.
 */
package com.jalraro.android.freedomsecurity.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bitmap decoding, picture files and background tasks that load a bitmap into an ImageView.
 */
public class BitmapUtil {

    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * @return a RecyclingBitmapDrawable of the bitmap, or null for a null bitmap
     */
    public static RecyclingBitmapDrawable getImagesDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Wrapping the bitmap in RecyclingBitmapDrawable means it is recycled once the views
        // showing it report that they have stopped.
        return new RecyclingBitmapDrawable(FreedomSecurityApp.getContext().getResources(), bitmap);
    }

    /**
     * Decodes the file sampled down by a power of two, staying at least reqWidth x reqHeight.
     * @return the bitmap, or null if the file can't be decoded
     */
    public static Bitmap decodeSampledBitmapFromFile(int reqWidth, int reqHeight, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels; its return
        // value is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap decodeSampledBitmapFromBytes(int reqWidth, int reqHeight, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The same two passes as for files, over the whole byte array.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The largest power of two that keeps both sides at least the requested size; 1 when a
     * requested size is 0 or less.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Example: a 4000x3000 image requested at 1000x700. Halving once gives 2000x1500,
            // which passes, so the size becomes 2. Quartering gives 1000x750, which passes, so the
            // size becomes 4. Dividing by 8 gives a width of 500, which fails, so the result is 4
            // and a 1000x750 bitmap. Integer division rounds down. An unreadable image reports -1
            // bounds and never enters the loop.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * @return the app's pictures folder on external storage, created if missing
     */
    public static File getStorageDir() {
        File dir = FreedomSecurityApp.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir can return null when external storage is unavailable; null is then
        // returned as is.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return a new empty .jpg file with a time-stamped unique name in getStorageDir()
     */
    public static File createImageFile() throws IOException {
        // Locale.US keeps the timestamp's digits the same whatever the device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile inserts a unique part between prefix and suffix, so two pictures taken in
        // the same second still get different names. It also creates the empty file. With a null
        // directory it uses the default temporary directory.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", getStorageDir());
    }

    /**
     * Sets the bitmap made in the background into the ImageView, if both are still there.
     */
    private static abstract class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Held weakly so a pending task does not keep a closed screen's view in memory.
         */
        private final WeakReference<ImageView> imageViewReference;
        protected final int width;
        protected final int height;

        BitmapWorkerTask(ImageView imageView, int width, int height) {
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread; the view may have been collected while decoding ran.
            ImageView imageView = imageViewReference.get();
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Decodes the file path it is executed with.
     */
    public static class BitmapFileWorkerTask extends BitmapWorkerTask {

        public BitmapFileWorkerTask(ImageView imageView, int width, int height) {
            super(imageView, width, height);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the file path passed to execute.
            return decodeSampledBitmapFromFile(width, height, params[0]);
        }
    }

    /**
     * Downloads and decodes the URL it is executed with; a null or empty URL or a failure gives
     * no bitmap.
     */
    public static class BitmapStreamWorkerTask extends BitmapWorkerTask {

        public BitmapStreamWorkerTask(ImageView imageView, int width, int height) {
            super(imageView, width, height);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            if (url == null || url.length() == 0) {
                return null;
            }
            HttpURLConnection connection = null;
            try {
                // An error status makes getInputStream throw, which ends in the catch below with
                // no bitmap.
                connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = connection.getInputStream();
                // The whole body is buffered because decoding reads the data twice, once for
                // bounds and once for pixels.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                byte[] data = out.toByteArray();
                return decodeSampledBitmapFromBytes(width, height, data);
            } catch (IOException e) {
                LogUtils.error(TAG, "Image download failed: " + url, e);
                return null;
            } finally {
                // Runs on success and on failure, so the connection is always released.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
