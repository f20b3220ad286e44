package com.jalvivio.enjoywifi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalvivio.enjoywifi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "china";
  public static final int VERSION_CODE = 308;
  public static final String VERSION_NAME = "3.0.8";

  public static final boolean LOG_DEBUG = false;
}
