/*
 * Holds the app's custom cloud-messaging permission name as a string constant.
 */
package com.pelsavio.drtube;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelsavio.drtube.permission.C2D_MESSAGE";
    }
}
