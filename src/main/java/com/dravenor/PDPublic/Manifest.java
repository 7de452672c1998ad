/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.dravenor.PDPublic;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.dravenor.PDPublic.permission.C2D_MESSAGE";
    }
}
