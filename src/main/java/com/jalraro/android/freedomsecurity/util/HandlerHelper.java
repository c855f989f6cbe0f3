/*
 * Lazily creates a single Handler shared by the whole app. Because the method is synchronized,
 * concurrent first calls still create only one. The thread that makes the first call decides which
 * looper the shared handler uses.
 */
package com.jalraro.android.freedomsecurity.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerHelper {

    private static final String TAG = HandlerHelper.class.getSimpleName();

    private static Handler HANDLER;

    public synchronized static Handler getHandlerInstance() {
        if (HANDLER == null) {
            try {
                // The no-argument constructor binds to the calling thread's looper and throws on a
                // thread that has none, which sends control to the main-looper fallback below.
                HANDLER = new Handler();
            } catch (Exception ex) {
                LogUtils.error(TAG, "Exception caught in getHandlerInstance", ex);
                HANDLER = new Handler(Looper.getMainLooper());
            }
        }
        return HANDLER;
    }
}
