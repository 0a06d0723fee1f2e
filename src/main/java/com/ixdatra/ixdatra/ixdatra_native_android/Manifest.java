/*
 * Holds, as a nested constant, the app-specific C2D_MESSAGE permission name used for cloud
 * messaging.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixdatra.ixdatra.ixdatra_native_android.permission.C2D_MESSAGE";
    }
}
