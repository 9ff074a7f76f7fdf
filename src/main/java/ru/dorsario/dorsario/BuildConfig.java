package ru.dorsario.dorsario;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String FLAVOR = "prodPerevozka";
  public static final int VERSION_CODE = 185;
  public static final String VERSION_NAME = "4.3.1";
  public static final String APPLICATION_ID = "ru.dorsario.dorsario";
  public static final String BUILD_TYPE = "releasePerevozka";
  public static final String FLAVOR_version = "prod";
  public static final String FLAVOR_brand = "perevozka";
  public static final String URL = "cargo-service.example";
}
