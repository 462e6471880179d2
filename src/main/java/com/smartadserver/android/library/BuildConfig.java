package com.smartadserver.android.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.smartadserver.android.library";
    public static final String BUILD_TYPE = "release";
    public static final String REVISION_NUMBER = "4ed6bd6b";
    public static final String DISPLAY_VERSION_NAME = "7.17.0";
}
