package com.zallario.repeatafterme;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
