/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.ixdelio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixdelio.permission.C2D_MESSAGE";
    }
}
