/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.valsafen.db;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.valsafen.db.permission.JPUSH_MESSAGE";
    }
}
