package nl.daldeto.dinerapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nl.daldeto.tennisapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 328;
  public static final String VERSION_NAME = "5.55";
  // Fields from default config.
  public static final long TIMESTAMP = 1626680778847L;

}
