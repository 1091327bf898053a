package com.zaltavik.analysis.analysiscore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zaltavik.analysis.analysiscore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gaid";
  public static final int VERSION_CODE = 4205;
  public static final String VERSION_NAME = "4.2.0.5";
  public static final boolean ANDROIDID = false;
  public static final boolean DEV_LOG = false;
  public static final boolean GAID = true;
  public static final boolean IMEI = false;
  
}
