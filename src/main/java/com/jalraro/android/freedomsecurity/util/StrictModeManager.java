/*
 * Sets StrictMode policies for the app. The public entry always applies the production policy,
 * which turns off the thread checks.
 */
package com.jalraro.android.freedomsecurity.util;

import android.os.Build;
import android.os.StrictMode;

public class StrictModeManager {
    private static final String TAG = StrictModeManager.class.getSimpleName();

    public static void setThreadPolicy() {
        setThreadPolicyProduction();
    }

    private static void setThreadPolicyProduction() {
        LogUtils.debug(TAG, "In setThreadPolicyProduction");
        // permitAll lets slow work such as disk or network access run on the calling thread
        // without a StrictMode penalty.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    private static void setThreadPolicyDevelopment() {
        LogUtils.debug(TAG, "In setThreadPolicyDevelopment");
        // Detects every thread violation and logs it, without crashing.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        // The VM policy is applied only on Honeycomb or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedClosableObjects()
                    .detectActivityLeaks()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .build());
        }
    }
}
