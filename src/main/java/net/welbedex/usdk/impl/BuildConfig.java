package net.welbedex.usdk.impl;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.welbedex.xyjk.cxhd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "a_xyjkC_cxhdG_jzx";
  public static final int VERSION_CODE = 5060;
  public static final String VERSION_NAME = "50.6.0";
  public static final String FLAVOR_alias = "a_xyjk";
  public static final String FLAVOR_channel = "c_cxhd";
  public static final String FLAVOR_game = "g_jzx";
}
