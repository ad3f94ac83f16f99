/*
 * Holds the two app-specific permission name strings as constants in a nested permission class.
 */
package com.fenrotix.chaxter;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenrotix.chaxter.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.fenrotix.chaxter.permission.MAPS_RECEIVE";
    }
}
