package com.calvilix.manager;

/** Made by the build from build/BuildConfig.java. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.calvilix.manager";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = @VERSION_CODE@;
    public static final String VERSION_NAME = "@VERSION_NAME@";
    public static final boolean APP_DEBUG_MODE = true;
}
