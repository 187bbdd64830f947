package com.zennelor.nexsign.client.flutter.uma.authenticator;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zennelor.nexsign.client.singleid.pub";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd";
  public static final int VERSION_CODE = 22506205;
  public static final String VERSION_NAME = "1.1.22506205";
}
