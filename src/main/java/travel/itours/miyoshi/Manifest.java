/*
 * Holds the app's custom cloud-to-device message permission name as a constant.
 */
package travel.itours.miyoshi;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="travel.itours.miyoshi.permission.C2D_MESSAGE";
  }
}
