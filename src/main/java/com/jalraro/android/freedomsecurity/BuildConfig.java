package com.jalraro.android.freedomsecurity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
