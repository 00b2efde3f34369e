/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package kr.co.alrarix.taskit;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.co.alrarix.taskit.permission.C2D_MESSAGE";
    }
}
