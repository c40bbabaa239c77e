package com.tallevik.campanile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tallevik.campanile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "campanile";
  public static final int VERSION_CODE = Integer.parseInt("1");
  public static final String VERSION_NAME = "1.0";
}
