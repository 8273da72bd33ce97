package com.talvetro.subwaysurf.google;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.talvetro.subwaysurf.google";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2682;
  public static final String VERSION_NAME = "2.68.0";
}
