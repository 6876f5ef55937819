/*
 * Holds built-in YouTube video lists, one general and one for Taiwanese Chinese. Each list appears
 * twice, as watch URLs and as bare video ids in the same order.
 */
package com.pelsavio.drtube.youtube;

import java.util.Locale;

public class YoutubeDefaultPlayList {

    public static final String TAG = "YoutubeDefaultPlayList";
    private static final String [] urls= {
            "https://www.youtube.com/watch?v=GG90TQUd7Ac",
            "https://www.youtube.com/watch?v=qKNj5zG3NjA",
            "https://www.youtube.com/watch?v=MsOBfRuo_lY",
            "https://www.youtube.com/watch?v=XypJqDYqwnw"
    };
    private static final String [] urls_zh_TW= {
            "https://www.youtube.com/watch?v=7WXP87cq-4Y",
            "https://www.youtube.com/watch?v=fZXyRsbkLz0",
            "https://www.youtube.com/watch?v=wZ5J4D-MSTQ",
            "https://www.youtube.com/watch?v=SodpALunjsM"
    };
    private static final String [] ids= {
            "GG90TQUd7Ac",
            "qKNj5zG3NjA",
            "MsOBfRuo_lY",
            "XypJqDYqwnw"
    };
    private static final String [] ids_zh_TW= {
            "7WXP87cq-4Y",
            "fZXyRsbkLz0",
            "wZ5J4D-MSTQ",
            "SodpALunjsM"
    };
    public static String [] getIds(Locale locale){
        // Both language and country must match: zh_TW gets the Taiwan list, while zh_CN or plain
        // zh gets the general one.
        if (locale.getLanguage().equals("zh") && locale.getCountry().equals("TW")) {
            return ids_zh_TW;
        } else {
            return ids;
        }
    }
    /**
     * Ignores the locale and always returns the Taiwan list. YoutubeHistoryCache uses it as its
     * fallback recommendation list.
     */
    public static String [] getIds(){
        return ids_zh_TW;
    }
}
