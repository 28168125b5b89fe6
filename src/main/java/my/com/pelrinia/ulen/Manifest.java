/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package my.com.pelrinia.ulen;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "my.com.pelrinia.ulen.permission.C2D_MESSAGE";
  }
}
