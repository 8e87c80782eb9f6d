package com.dalneVan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.koza.spanish";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "spanish";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";

  public static final String COMPANY = "YOUR_COMPANY_KEY";
  public static final String APPLICATION_KEY = "YOUR_PARSE_APPLICATION_ID";
  public static final String CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
}
