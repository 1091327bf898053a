package com.game.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean GAID = true;
    public static final boolean ANDROIDID = true;
    public static final boolean IMEI = false;
    public static final boolean DEV_LOG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.game.core";
    public static final String BUILD_TYPE = "release";
}
