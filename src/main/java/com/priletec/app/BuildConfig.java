package com.priletec.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.nearapp.pe";
  public static final String BUILD_TYPE = "debug";
  public static final String BASE_URL = "https://app-backend.example/api/v1/";
  public static final boolean FORCE_DIRECT_PAYMENTS = false;
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.3";
}
