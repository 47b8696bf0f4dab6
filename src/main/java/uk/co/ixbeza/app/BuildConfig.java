package uk.co.ixbeza.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.co.ixbeza.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wildgoose";
  public static final int VERSION_CODE = 11036;
  public static final String VERSION_NAME = "4.5.0";
  public static final String ROOT_URL = "https://www.app-host.example";
  public static final String CDN_LOCATION = "https://cdn.app-host.example/";
  public static final String USERLEAP_KEY = "YOUR_USERLEAP_KEY";
  public static final boolean FIXED_GAME = false;
  public static final String FIXED_GAME_CODE = "";
  public static final boolean DEVELOPMENT = false;
  public static final String VERSION_STRING = "4.5.0";
  public static final String BASE_SUPPORT_NUMBER = "";
}
