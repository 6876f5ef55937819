/*
 * Process-wide static slots for the shared Context, the Volley queue and a device id.
 */
package com.pelsavio.drtube;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Global {
    public static Context sharedContext;
    public static RequestQueue mVolleyQueue;
    public static String deviceId = "SELF_HASHED_ID";
}
