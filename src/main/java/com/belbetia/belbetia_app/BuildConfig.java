package com.belbetia.belbetia_app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belbetia.belbetia_app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlePlay";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "5.1.5";
  public static final boolean LOG_CRASHES = true;
  public static final boolean SAMSUNG_STORE_APP = false;
  public static final boolean DEV_MODE_ENABLED = false;
}
