package com.server.auditor.ssh.client;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.server.auditor.ssh.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 75;
  public static final String VERSION_NAME = "";
  public static final String HOST = "https://app.example/";
  public static final boolean IS_GOOGLE_PLAY = true;
  public static final boolean IS_SCRENSHOOT = false;
  public static final String SENDER_ID = "YOUR_SENDER_ID";
}
