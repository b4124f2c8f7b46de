package com.brivetia.cam;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.brivetia.cam";
    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 26082819;
    public static final String VERSION_NAME = "1.04";
}
