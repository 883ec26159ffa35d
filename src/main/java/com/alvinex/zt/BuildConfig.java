package com.alvinex.zt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "";
  public static final String BUILD_TYPE = "";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1597885806;
  public static final String VERSION_NAME = "";
  public static final String floderName = "";
}
