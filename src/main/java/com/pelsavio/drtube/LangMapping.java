/*
 * Normalizes a locale string to one of a few language codes, falling back to EN-US. langMap sends
 * each listed English locale to EN-US and each listed Chinese locale to ZH-TW. getMapLang looks
 * keys up after normalizing them, and its three-argument form reformats the result's case and
 * separator.
 */
package com.pelsavio.drtube;

import java.util.HashMap;
import java.util.Map;

public class LangMapping {

    public enum LangMapFormat {
        UPPER, LOWER, LOWER_UPPER
    }


    public static final String Locale_JP = "JA-JP";
    private static final String LAN_SET_ALL = "ALL";
    private static final String LAN_SET_APAC = "APAC";
    private static final String LAN_SET_EMEA = "EMEA";
    private static final String LAN_SET_NABU = "NABU";
    private static final String LAN_SET_JP = "JP";
    private static final String LAN_SET_CESSP = "CESSP";

    public static final Map<String, String> langMap = new HashMap<String, String>();

    static {

        langMap.put("EN-US", "EN-US");
        langMap.put("EN-AU", "EN-US");
        langMap.put("EN-BZ", "EN-US");
        langMap.put("EN-CA", "EN-US");
        langMap.put("EN-CB", "EN-US");
        langMap.put("EN-IE", "EN-US");
        langMap.put("EN-JM", "EN-US");
        langMap.put("EN-NZ", "EN-US");
        langMap.put("EN-PH", "EN-US");
        langMap.put("EN-ZA", "EN-US");
        langMap.put("EN-TT", "EN-US");
        langMap.put("EN-GB", "EN-US");
        langMap.put("EN-US", "EN-US");
        langMap.put("EN-ZW", "EN-US");

        // LAN_SET_ALL is the constant "ALL", so this condition is true and the Chinese entries are
        // always added.
        if (LAN_SET_ALL.equalsIgnoreCase("ALL") || LAN_SET_APAC.equalsIgnoreCase("ALL")) {
            langMap.put("ZH-CN", "ZH-TW");
            langMap.put("ZH-SG", "ZH-TW");
            langMap.put("ZH-HK", "ZH-TW");
            langMap.put("ZH-MO", "ZH-TW");
            langMap.put("ZH-TW", "ZH-TW");
        }


    }

    /**
     * Uppercases the key and swaps underscores for hyphens before the lookup, so "en_gb" finds
     * EN-GB and maps to EN-US. Any key not in the map, such as "fr_FR", also gives EN-US. A null
     * key throws NullPointerException.
     */
    public static String getMapLang(String key) {
        String language = langMap.get(key.toUpperCase().replaceAll("_", "-"));
        if (null == language) {
            language = "EN-US";
        }
        return language;
    }


    /**
     * Example: key "zh_hk", spitter "_" and LOWER_UPPER give ZH-TW, then "zh" + "-TW", then
     * "zh_TW". The spitter is used as a replaceAll replacement string, so "$" or "\" in it are
     * treated specially.
     */
    public static String getMapLang(String key, String spitter, LangMapFormat langMapFormat) {
        switch (langMapFormat) {
            case UPPER:
                return getMapLang(key).toUpperCase().replaceAll("-", spitter);
            case LOWER:
                return getMapLang(key).toLowerCase().replaceAll("-", spitter);
            case LOWER_UPPER:
                return (getMapLang(key).substring(0, 2).toLowerCase() + getMapLang(key).substring(2).toUpperCase())
                        .replaceAll("-", spitter);
            default:
                return getMapLang(key).replaceAll("-", spitter);
        }
    }


}
