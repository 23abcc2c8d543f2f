/*
 * Holds the permission name used for C2D messages as a constant.
 */
package com.quaroto.matchcard;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quaroto.matchcardnetwork.permission.C2D_MESSAGE";
    }
}
