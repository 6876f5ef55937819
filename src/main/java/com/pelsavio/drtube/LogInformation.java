package com.pelsavio.drtube;

/**
 *
 *  LogInformation
 *     Modify log's TAG as  "MDM."+Function Class Name
 *
 *
 */
public class LogInformation {



    /**
     * Builds a log tag as "MDM." plus the simple class name.
     */
    public static String makeLogTag(Class<?> cls) {

        String thetag = "MDM." + cls.getSimpleName();

        // Tags longer than Android's 23-character limit are cut to 23.
        if (thetag.length() > 23) {
            thetag = thetag.substring(0, 23);
        }
        return thetag;
    }


}
