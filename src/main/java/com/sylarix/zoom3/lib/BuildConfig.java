package com.sylarix.zoom3.lib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sylarix.zoo_m3.gplay";
  public static final String BUILD_TYPE = "production";
  public static final int VERSION_CODE = 1002400000;
  public static final String VERSION_NAME = "2.4.0";
  // Fields from build type: production
  public static final boolean PRODUCTION = true;
  // Fields from product flavor: googleFmodSound
  public static final String FLAVOR = "googleFmodSound";
  public static final String FLAVOR_sound = "fmodSound";
  public static final String FLAVOR_store = "google";
  // Fields from default config.
  public static final boolean EnableImmersiveMode = true;
}
