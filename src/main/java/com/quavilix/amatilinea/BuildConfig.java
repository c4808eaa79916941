package com.quavilix.amatilinea;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.quavilix.amatilinea";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productionConfig";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  public static final Integer TYPE = 1;
}
