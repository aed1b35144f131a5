package com.belvarel.medical;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.axialexchange.cedars";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cedars";
  public static final int VERSION_CODE = 5512;
  public static final String VERSION_NAME = "5.5.2";
}
