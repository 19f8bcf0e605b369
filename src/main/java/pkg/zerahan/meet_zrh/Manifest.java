/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package pkg.zerahan.meet_zrh;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="pkg.zerahan.meet_zrh.permission.C2D_MESSAGE";
    }
}
