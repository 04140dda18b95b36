package com.xd.minesweeper.tt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xd.minesweeper.tt";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 31766;
  public static final String VERSION_NAME = "1.13.0";
}
