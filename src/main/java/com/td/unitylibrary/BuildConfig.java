package com.td.unitylibrary;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.td.unitylibrary";
  @Deprecated
  public static final String APPLICATION_ID = "com.td.unitylibrary";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "2023.4.3";
}
