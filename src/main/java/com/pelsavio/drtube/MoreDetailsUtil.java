/*
 * Builds help-page web addresses and opens them in a browser. The address comes from the string
 * resource url_ikb, filled in with a target, a function id and the device locale after LangMapping
 * has mapped it. The open methods put that address into a browsable view intent and start it from
 * the given context.
 */
package com.pelsavio.drtube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MoreDetailsUtil {
    private static final String TARGET = "SERVICE";

    /**
     * Function ids for the funId argument; the TARGET_ constants below are values for the target
     * argument.
     */
    public static final String FUNID_WIFI_CHECKER = "WIFICHECKER";
    public static final String FUNID_VPN = "VPN";
   public static final String FUNID_VPN1 = "VPN1";
    public static final String FUNID_IAPHELP = "IAPhelp";

    public static final String FunID_WRS1 = "WRS1";
    public static final String FunID_MARS1 = "MARS1";

    public static final String TARGET_FULL = "Full";
    public static final String FUNID_PRIVACY_POLICY = "PrivacyPolicy";
   public static final String TARGET_IAPTips = "IAPTips";
    public static final String TARGET_VOAiKB = "VOAiKB";
    public static final String TARGET_EULA = "EULA";

    /**
     * Uses the default target "SERVICE", so for FUNID_VPN the three format arguments are
     * "SERVICE", "VPN" and the mapped locale.
     */
    public static String geneMoreDetailsUrl(Context context, String funId) {
        return geneMoreDetailsUrl(context, TARGET, funId);
    }

    public static String geneMoreDetailsUrl(Context context, String target, String funId) {

        String url = "";
        // The locale string, such as "en_US", is mapped before it becomes the third format
        // argument.
        String langCountry = context.getResources().getConfiguration().locale.toString();
        String mappedLangCountry = LangMapping.getMapLang(langCountry);
        String urlFormat = context.getString(R.string.url_ikb);
        // Without a format string the address stays empty.
        if (urlFormat != null) {
            url = String.format(urlFormat, target, funId, mappedLangCountry);
        }

        Log.d("MoreDetailsUtil", "more detail formatted url:" + url);

        return url;
    }

    public static void openMoreDetailsPage(Context context, String target, String funId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(geneMoreDetailsUrl(context, target, funId)));
        context.startActivity(intent);
    }

    public static void openMoreDetailsPage(Context context, String funId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(geneMoreDetailsUrl(context, funId)));
        context.startActivity(intent);
    }
}
