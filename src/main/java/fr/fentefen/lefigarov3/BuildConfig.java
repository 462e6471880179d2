package fr.fentefen.lefigarov3;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lefigaro.recipe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0.4";
  public static final String AGORA_CONNECT_SERVER = System.getProperty("AGORA_CONNECT_SERVER", "https://connect.newspaper.example/");
  public static final String AGORA_PRIME_SERVER = System.getProperty("AGORA_PRIME_SERVER", "https://prime-api.newspaper.example/");
  public static final String AGORA_USER_SERVER = System.getProperty("AGORA_USER_SERVER", "https://user-api.newspaper.example/");
  public static final String GRAPHQL_SERVER = System.getProperty("GRAPHQL_SERVER", "https://api-graphql.newspaper.example/");
  public static final String MIDDLEWARE_SERVER = System.getProperty("MIDDLEWARE_SERVER", "https://middleware-prod.appmaker.example/");
  public static final String PUSH_SERVER = System.getProperty("PUSH_SERVER", "http://push.newspaper.example/service/device/");
  public static final String TOPICS_PREFIX = "";
  public static final String ADJUST_DEFAULT_TRACKER = "";
  public static final boolean IS_DEV = false;
  public static final boolean IS_PREPROD = false;
  public static final String CONFIGURATION_PREFIX = "";
}
