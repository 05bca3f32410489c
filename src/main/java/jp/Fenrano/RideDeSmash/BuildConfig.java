package jp.Fenrano.RideDeSmash;

/** 自動生成されたクラスです。 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
