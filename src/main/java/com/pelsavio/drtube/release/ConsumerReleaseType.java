/*
 * Lists five release variants as int codes 0 to 4 and fixes this build to the JP one.
 */
package com.pelsavio.drtube.release;

public class ConsumerReleaseType {
    static public final int GLOBAL_VERSION = 0;
    static public final int JP_VERSION = 1;
    static public final int ISP_GLOBAL_VERSION = 2;
    static public final int ISP_JP_VERSION = 3;
    static public final int ISP_HINET_VERSION = 4;
    /**
     * This is a compile-time constant, so callers inline it and must be rebuilt when it changes.
     */
    public static final int ReleaseType = JP_VERSION;

    public static int getReleaseType() {
        return ReleaseType;
    }
}
