/*
 * Holds the package's custom C2D message permission name as a constant.
 */
package jp.brilavia.toarupuz;

/**
 * @brief Android用のメニフェストを持つ
 */
public final class Manifest {
  public static final class permission
  {
    public static final String C2D_MESSAGE="jp.brilavia.toarupuz.permission.C2D_MESSAGE";
  }
}
