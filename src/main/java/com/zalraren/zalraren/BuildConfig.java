package com.zalraren.zalraren;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalraren.zalraren";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.5.0";
  public static final int VERSION_CODE = 220060500;
}
