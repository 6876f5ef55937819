/*
 * Holds fixed version constants and builds a display string from them.
 */
package com.pelsavio.otg;

public class VersionInfo {
	public static final String VERSION_NO = "1.0";

	public static final String FIX_BUILD_NO = "2";

	public static final String BUILD_NO = "1047";

	/**
	 * Joins version and build number with a dot, giving 1.0.1047.
	 */
	public static String getFullVerString() {
		return VERSION_NO + "." + BUILD_NO;
	}

	public static String getVersionNo() {
		return VERSION_NO;
	}

}
