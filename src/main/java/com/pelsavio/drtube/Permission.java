/*
 * Checks and reports the setup states the app relies on: accessibility service enabled, VPN
 * prepared, usage-stats access, the admin flag and whether a tunnel interface is up. Several
 * checks read the system through Global.sharedContext, so that context must be set before they are
 * called. The VPN-prepared and admin flags come from SharedPrefHelper, and openSetting sends the
 * user to the system screen for accessibility or usage access.
 */
package com.pelsavio.drtube;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Permission {
    private static String TAG = "Permission";
    public static String ACCESSIBILITY = "accessibility";
    public static String LOCATION ="location";
    public static String ADMIN ="deviceAdmin";
    public static String VPNPROFILE = "vpn profile";
    public static String DATAUSAGE = "data usage";
    private static ComponentName admin;
    /**
     * Mirror of the stored prepared flag; every read or write also goes through SharedPrefHelper,
     * so the stored preference remains the source of truth.
     */
    private static boolean vpnPrepared = false;

    public static boolean isVpnPrepared() {
        // Re-reads the stored value on every call, so a change written elsewhere is picked up.
        vpnPrepared = SharedPrefHelper.getVpnPrepared();

        Log.d(TAG, "isVpnPrepared: vpnPrepared=" + vpnPrepared);
        return vpnPrepared;
    }

    public static void setVpnPrepared(boolean value) {
        Log.d(TAG, "setVpnPrepared: vpnPrepared=" + value);
        // Persists the value first, then updates the in-memory copy.
        SharedPrefHelper.setVpnPrepared(value);
        vpnPrepared = value;
    }

    public Permission(){

    }

    public static boolean checkPermissions() {
        return isAccessibilitySettingsOn()
                && isVpnPrepared()
              &&  checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkPermission(String permission){
       return false;

    }
    /**
     * Returns the setting names in the order accessibility, location, VPN profile; each is one of
     * the string constants above.
     */
    public static ArrayList getPermissionList(){
        ArrayList list= new ArrayList();
        list.add(ACCESSIBILITY);
        list.add(LOCATION);

        list.add(VPNPROFILE);
        return list;
    }


    //check VPN IS USING Now
    public static boolean checkVpnEnable() {
        // Holds the names of interfaces that are up. If enumerating throws, the names gathered so
        // far are kept, which is an empty list when the enumeration itself fails, and the result
        // is then false.
        List<String> networkList = new ArrayList<String>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.isUp())
                    networkList.add(networkInterface.getName());
            }
        } catch (Exception ex) {
            Log.d(TAG, "isVpnUsing Network List didn't received");
        }
        Log.d(TAG, "checkVpnEnable: networkList.contains(\"tun0\")" + networkList.contains("tun0"));
        // True only when an up interface is named "tun0"; a tunnel with another name, such as
        // "tun1", counts as off.
        return networkList.contains("tun0");
    }

    public static boolean isAdmin(){

        return SharedPrefHelper.getIsAdmin();
}

    /**
     * True only when accessibility is switched on globally and the colon-separated enabled
     * services list holds a service of this package.
     */
    public static boolean isAccessibilitySettingsOn( ){
        String packageName = Global.sharedContext.getPackageName();
        // Stays 0 when the setting is missing, which falls through to the disabled branch.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    Global.sharedContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());

        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');



        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    Global.sharedContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null list of enabled services means none are enabled, so the method returns false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                // For a value "a.b/a.b.X:c.d/c.d.Y" the splitter yields two entries, and the loop
                // stops at the first whose part before "/" equals the package name.
                while (mStringColonSplitter.hasNext()) {
                    String enabledService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + enabledService + " " + packageName);
                    // Each entry is "package/service class"; its package is compared with this
                    // package name, ignoring case.
                    if (enabledService.split("/")[0].equalsIgnoreCase(packageName)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }


    public static boolean isDataUsageOn(){
        AppOpsManager appOps = (AppOpsManager) Global.sharedContext.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), Global.sharedContext.getPackageName());
        // Only MODE_ALLOWED counts as granted directly; modes other than MODE_DEFAULT, such as
        // MODE_IGNORED, give false.
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;

        // MODE_DEFAULT leaves the decision to the PACKAGE_USAGE_STATS permission, so that
        // permission check decides the result.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (Global.sharedContext.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }


    public static void openSetting(Context context, String name){
        // Names are compared ignoring case, so "Accessibility" also matches; any other name,
        // including LOCATION, VPNPROFILE and ADMIN, opens nothing.
        if(ACCESSIBILITY.equalsIgnoreCase(name)){
            context.startActivity( new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }else if(DATAUSAGE.equalsIgnoreCase(name)){
            context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
    }

}
