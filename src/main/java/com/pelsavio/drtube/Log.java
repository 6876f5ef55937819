/*
 * Wraps android.util.Log so every level goes through one switch and one tag rule. Each public
 * method picks a LogType and calls printLog, with or without a Throwable. The forms without a tag
 * use RELEASE_TAG_NAME. Debug output and the choice of tag depend on the is_debug_build string
 * resource read through Global.sharedContext, which must be set before those paths run.
 */
package com.pelsavio.drtube;

public class Log {

    public static final String RELEASE_TAG_NAME = "DrTube";

    public static void i(String tag, String msg, Throwable tr) {
        printLog(LogType.I, tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        printLog(LogType.W, tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        printLog(LogType.E, tag, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        printLog(LogType.V, tag, msg, tr);
    }

    /**
     * Debug lines print only when the is_debug_build resource reads "true", ignoring case, because
     * Boolean.valueOf gives false for any other text. The i, w, e and v methods print in every
     * build.
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (Boolean.valueOf(Global.sharedContext.getResources().getString(R.string.is_debug_build))) {
            printLog(LogType.D, tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        printLog(LogType.I, tag, msg);
    }

    public static void w(String tag, String msg) {
        printLog(LogType.W, tag, msg);
    }

    public static void e(String tag, String msg) {
        printLog(LogType.E, tag, msg);
    }

    public static void v(String tag, String msg) {
        printLog(LogType.V, tag, msg);
    }

    public static void d(String tag, String msg) {
        if (Boolean.valueOf(Global.sharedContext.getResources().getString(R.string.is_debug_build))) {
            printLog(LogType.D, tag, msg);
        }
    }

    public static void i(String msg) {
        printLog(LogType.I, RELEASE_TAG_NAME, msg);
    }

    public static void w(String msg) {
        printLog(LogType.W, RELEASE_TAG_NAME, msg);
    }

    public static void e(String msg) {
        printLog(LogType.E, RELEASE_TAG_NAME, msg);
    }

    public static void v(String msg) {
        printLog(LogType.V, RELEASE_TAG_NAME, msg);
    }

    public static void d(String msg) {
        if (Boolean.valueOf(Global.sharedContext.getResources().getString(R.string.is_debug_build))) {
            printLog(LogType.D, RELEASE_TAG_NAME, msg);
        }
    }

    /**
     * Every LogType has a case, so each call reaches exactly one android.util.Log method. The tag
     * still passes through getTag.
     */
    private static void printLog(LogType logType, String tag, String msg) {
        switch (logType) {
            case I:
                android.util.Log.i(getTag(tag), msg);
                break;
            case W:
                android.util.Log.w(getTag(tag), msg);
                break;
            case E:
                android.util.Log.e(getTag(tag), msg);
                break;
            case D:
                android.util.Log.d(getTag(tag), msg);
                break;
            case V:
                android.util.Log.v(getTag(tag), msg);
                break;
        }
    }

    /**
     * Same dispatch as above, but it passes the Throwable on so android.util.Log appends its stack
     * trace.
     */
    private static void printLog(LogType logType, String tag, String msg, Throwable tr) {
        switch (logType) {
            case I:
                android.util.Log.i(getTag(tag), msg, tr);
                break;
            case W:
                android.util.Log.w(getTag(tag), msg, tr);
                break;
            case E:
                android.util.Log.e(getTag(tag), msg, tr);
                break;
            case D:
                android.util.Log.d(getTag(tag), msg, tr);
                break;
            case V:
                android.util.Log.v(getTag(tag), msg, tr);
                break;
        }
    }

    /**
     * In a debug build the caller's tag is kept. Otherwise every message is logged under
     * RELEASE_TAG_NAME, so release output appears under that one tag. The resource is read again
     * on every call.
     */
    private static String getTag(String tag) {
        if (Boolean.valueOf(Global.sharedContext.getResources().getString(R.string.is_debug_build))) {
            return tag;
        } else {
            return RELEASE_TAG_NAME;
        }
    }

    /**
     * Selects which android.util.Log method printLog calls.
     */
    private enum LogType {
        I, W, E, D, V,
    }

}
