/*
 * Holds the app's custom permission name as a string constant.
 */
package jp.Fenrano.RideDeSmash;

public final class Manifest {
  public static final class permission {
    /** プッシュ配信用のパーミッション。 */
    public static final String C2D_MESSAGE="jp.Fenrano.RideDeSmash.permission.C2D_MESSAGE";
  }
}
