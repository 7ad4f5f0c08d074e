/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.dorraria.te;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dorraria.te.permission.JPUSH_MESSAGE";
    }
}
