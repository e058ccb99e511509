package com.braradex.braradex.webtv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.braradex.GTV.webtv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dmcenter";
  public static final int VERSION_CODE = 60969;
  public static final String VERSION_NAME = "6.9.66";
}
