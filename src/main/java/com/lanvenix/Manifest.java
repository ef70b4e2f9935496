/*
 * Holds the app's permission name as a compile-time constant.
 */
package com.lanvenix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanvenix.permission.C2D_MESSAGE";
    }
}
