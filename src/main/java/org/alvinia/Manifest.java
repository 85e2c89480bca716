/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package org.alvinia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.alvinia.permission.C2D_MESSAGE";
    }
}
