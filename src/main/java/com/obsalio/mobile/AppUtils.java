/*
 * Static helpers that answer device questions from a Context: whether a permission is granted,
 * whether a network is connected or connecting, whether the screen is large or xlarge, and whether
 * the lifecycle tracker exists. isOnline relies on checkAppHasPermission, and isAppOpen defers to
 * AppLifeCycleTracker.
 */
package com.obsalio.mobile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {

    private static String ACC_NETWORK_STATE_PERM = "android.permission.ACCESS_NETWORK_STATE";

    /**
     * Also true when the calling process holds the permission, since checkCallingOrSelfPermission
     * checks both.
     */
    public static boolean checkAppHasPermission(Context context,String permission) {
        // Only PERMISSION_GRANTED counts; any other result gives false.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * Throws ObsalioRuntimeException, rather than returning false, when the network state
     * permission is missing.
     */
    public static Boolean isOnline(Context context) {
        if(checkAppHasPermission(context, ACC_NETWORK_STATE_PERM)){
            ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null NetworkInfo means no active network and yields false.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting())
                return true;
            return false;
        }else{
            throw new ObsalioRuntimeException("Network state can not be read. Add this permission to Manifest.xml file: <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />");
        }
    }

    static public boolean isTablet(Context context) {
        // Large or xlarge counts as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // Masking screenLayout keeps only the size bits, so layout flags such as long screen or
        // direction cannot change the comparison.
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public static boolean isAppOpen () {
        // Reports whether a tracker instance exists; exitFromApp clears it after the last activity
        // stops.
        return AppLifeCycleTracker.isAppOpen();
    }

}
