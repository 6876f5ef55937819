/*
 * Holds process-wide build and product settings as static state: release-type and product-type
 * codes, content-provider authorities, the package name and a shared Context, each reached through
 * static getters and setters. Every release-type predicate goes through getConsumerReleaseType,
 * which reads ConsumerReleaseType.getReleaseType() on each call, so they all follow that class's
 * current value.
 */
package com.pelsavio.drtube;

import android.content.Context;

import com.pelsavio.drtube.release.ConsumerReleaseType;

public class GlobalConstraints {
    /**
     * Release-type codes compared against getConsumerReleaseType(). Codes 2 to 4 are the ones
     * grouped by isISPVersion.
     */
    public static final int GLOBAL_VERSION = 0;
    public static final int JP_VERSION = 1;
    public static final int ISP_GLOBAL_VERSION = 2;
    public static final int ISP_JP_VERSION = 3;
    public static final int ISP_HINET_VERSION = 4;

    public static final String INPUTAK = "input_ak";
    public static final String IS_OVERSEAT = "isOverSeat";
    public static final String LINKED_ACCOUNT = "linked_account";
    public static final String TAB_SELECT = "tab_select";

    public static final String ACTIVATE_CODE_TYPE = "ActivateCodeType";
    public static final String ACTIVATE_CODE_TYPE_GK = "GK";
    public static final String ACTIVATE_CODE_TYPE_AC = "AC";

    public static final int TMMSSUITE_CONSUMER = 1;
    public static final int TMMSSUITE_ENTERPRISE = 2;

    /**
     * Set through setContext. getContext returns null until that call.
     */
    protected static Context context;

    /**
     * Authority strings start with these values and can be replaced at runtime through the
     * setters. Later getter calls return the replacement.
     */
    protected static String SCAN_DB_AUTHORITY = "com.pelsavio.tmmssuite.provider.scan";

    protected static String UPDATE_DB_AUTHORITY = "com.pelsavio.tmmssuite.provider.update";

    protected static int CONSUMER_RELEASE_TYPE = JP_VERSION;
    protected static int PRODUCT_TYPE = TMMSSUITE_CONSUMER;

    protected static String PACKAGE_NAME = "com.pelsavio.tmmssuite";

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        GlobalConstraints.context = context;
    }

    public static void setScanDBAuthority(String auth) {
        SCAN_DB_AUTHORITY = auth;
    }

    public static String getScanDBAuthority() {
        return SCAN_DB_AUTHORITY;
    }

    public static void setUpdateDBAuthority(String auth) {
        UPDATE_DB_AUTHORITY = auth;
    }

    public static String getUpdateDBAuthority() {
        return UPDATE_DB_AUTHORITY;
    }

    /**
     * Compile-time flags. The getters below return them unchanged, so changing one needs a
     * rebuild.
     */
    private static final boolean isFromJPAndroidMarket = true;

    private static final boolean isTMBuild = false;
    private static final boolean isJPTMBuild = false;

    public static boolean isfromGlobalmarket() {
        return getConsumerReleaseType() == GLOBAL_VERSION;
    }

    public static boolean isJPBuild() {
        return getConsumerReleaseType() == JP_VERSION;
    }

    public static void setProductType(int productType) {
        PRODUCT_TYPE = productType;
    }

    public static int getProductType() {
        return PRODUCT_TYPE;
    }

    public static void setConsumerReleaseType(int type) {
        CONSUMER_RELEASE_TYPE = type;
    }

    public static int getConsumerReleaseType() {
        return ConsumerReleaseType.getReleaseType();
    }


    /**
     * True for codes 2, 3 and 4; for example JP_VERSION (1) gives false. It reads the type up to
     * three times and stops at the first match.
     */
    public static boolean isISPVersion() {
        return getConsumerReleaseType() == ISP_GLOBAL_VERSION
                || getConsumerReleaseType() == ISP_JP_VERSION
                || getConsumerReleaseType() == ISP_HINET_VERSION;
    }

    public static void setPackageName(String pkg) {
        PACKAGE_NAME = pkg;
    }

    public static String getPackageName() {
        return PACKAGE_NAME;
    }

    public static boolean isIsfromjpandroidmarket() {
        return isFromJPAndroidMarket;
    }

    public static boolean isJPTMBuild() {
        return isJPTMBuild;
    }
}
