package com.sylarix.firebase;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.sylarix.firebase";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    public static final String FIREBASE_VERSION = "16.0.4";
}
