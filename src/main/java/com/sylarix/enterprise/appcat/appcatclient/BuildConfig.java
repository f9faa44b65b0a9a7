package com.sylarix.enterprise.appcat.appcatclient;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.sylarix.enterprise.appcat.appcatclient";
  public static final String BUILD_TYPE = "safeAppcat";
  public static final String VERSION_NAME = "1.0";
  public static final int VERSION_CODE = 1;
  public static final String TIMESTAMP = "2024-03-11 14:59:37";
}
