package com.huawei.ccp.mobile.tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.huawei.ccp.mobile.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "produce";
  public static final int VERSION_CODE = 105;
  public static final String VERSION_NAME = "2.1.0";
  // Fields from product flavor: produce
  public static final String environment = "produce";
  public static final boolean isUniportal = true;
}
