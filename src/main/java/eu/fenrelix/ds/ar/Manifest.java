/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package eu.fenrelix.ds.ar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="eu.fenrelix.ds.ar.permission.C2D_MESSAGE";
    }
}
