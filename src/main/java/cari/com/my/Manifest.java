/*
 * Defines the app's C2D_MESSAGE permission name as a constant.
 */
package cari.com.my;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "cari.com.my.permission.C2D_MESSAGE";
    }
}
