package com.jalraro.android.freedomsecurity.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolHelper {

    /**
     * A cached pool has no thread limit: each task runs at once, on an idle thread or a new one.
     */
    private static ExecutorService mTaskPool = Executors.newCachedThreadPool();

    /**
     * Tries to execute task that's passed as Runnable into internal threadpool
     * which is not UI thread. Can be used for any long running tasks!
     * 
     * @param methodToExecute
     */
    public static void executeOnThread(Runnable methodToExecute) {
        // A null task is ignored without error.
        if (methodToExecute != null) {
            mTaskPool.execute(methodToExecute);
        }
    }
}
