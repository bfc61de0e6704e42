/*
 * Collects device, app and network details into an AppInfo object and creates the per-installation
 * id. fillAppInfo calls one private reader per field, and the readers log a warning and fall back
 * to an empty string when a permission, system service or value is missing, rather than throwing.
 * The installation id is generated once, written to the local session and to an INSTALLATION file
 * in the app's files directory, and read back from that file. The Android context is a static
 * field, so constructing another instance replaces it for all instances.
 */
package com.obsalio.mobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;

final class AppInfoCreator{

    /**
     * Static and overwritten by every constructor call, so all instances use the most recently
     * supplied context.
     */
    private static Context context;
    private final String PERM_ACCESS_FINE_LOC = "android.permission.ACCESS_FINE_LOCATION";
    private final String PERM_ACCESS_NET_STATE = "android.permission.ACCESS_NETWORK_STATE";
    private String installationId = null;
    private final String INSTALLATION = "INSTALLATION";
    private final String LOG_TAG_NAME = "Obsalio Analytics";
    private static final String BASE62_DIGITS = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    protected AppInfoCreator(Context context) {
        AppInfoCreator.context = context;
    }

    /**
     * Every field except the device id is set before this method returns. The device id is set
     * only inside the getUniqueDeviceId success callback, and a failure leaves it untouched.
     */
    protected void fillAppInfo(AppInfo appInfo) {
        appInfo.setIid(getIid());
        appInfo.setAppVersion(getAppVersion());
        appInfo.setResolution(getResolution());
        appInfo.setOperator(getOperator());
        appInfo.setConnType(getConnType());
        appInfo.setLocation(getLocation());
        appInfo.setClientIp(getLocalIpAddress());
        appInfo.setOsVersion(getAndroidVersionNumber());
        appInfo.setLocale(getLocale());
        appInfo.setTimeZone(getTimeZone());
        appInfo.setDeviceName(getDeviceName());
        appInfo.setPackageName(getPackageName());
        appInfo.setAppName(getAppName());
        appInfo.setOrientation(getCurrentOrientation());
        Obsalio.getUniqueDeviceId(new ObsalioCallback<String>() {
            @Override
            public void onSuccess(String did) {
                appInfo.setDid(did);
            }
            @Override
            public void onFail(ObsalioException obsalioException) {

            }
        });

    }

    private String getCurrentOrientation(){
        WindowManager wm = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // ROTATION_270 and any other value fall through to the default branch.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                return "Portrait";
            case Surface.ROTATION_90:
                return "LandscapeRight";
            case Surface.ROTATION_180:
                return "PortraitUpsideDown";
            default:
                return "LandscapeLeft";
        }
    }

    private String getAppName(){
        String applicationName;
        try {
            final PackageManager pManager = context.getPackageManager();
            applicationName = pManager.getApplicationLabel(pManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            Logging.warn(LOG_TAG_NAME, "Error when reading app name.", e);
            applicationName = "";
        }
        return applicationName;
    }

    private String getPackageName(){
        return context.getPackageName();
    }

    private String getTimeZone() {
        String timezone;
        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            // getOffset covers daylight saving at the current instant, and dividing milliseconds
            // by 3600000 gives hours. For example 19800000 ms becomes "+5.5", -18000000 ms becomes
            // "-5.0", and zero becomes "0.0" with no plus sign.
            float offset = tz.getOffset((new Date()).getTime()) / 3600000F;
            timezone = (offset > 0.0F ? "+" : "") + String.valueOf(offset);
        } else {
            timezone = "";
        }
        return timezone;
    }

    private String getLocale() {
        String language;
        Locale locale = Locale.getDefault();
        if (locale != null) {
            language = Locale.getDefault().getLanguage();
        } else {
            language = "";
        }
        return language;
    }

    private String getConnType() {
        // Missing network-state permission and having no active network both give an empty string
        // and log the same warning.
        if (AppUtils.checkAppHasPermission(context, PERM_ACCESS_NET_STATE)) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm != null && cm.getActiveNetworkInfo()!=null){
                return cm.getActiveNetworkInfo().getTypeName();
            }
        }
        Logging.warn(LOG_TAG_NAME, "Connection type can not be read: No permission!");
        return "";
    }

    private String getOperator() {
        String operator;
        TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tMgr != null){
            operator = tMgr.getNetworkOperatorName();
        } else {
            Logging.warn(LOG_TAG_NAME, "Network operator name can not be read: No permission to read!");
            operator = "";
        }
        return operator;
    }

    private String getAndroidVersionNumber(){
        // The API level as a number string, for example "29", not the release name.
        return Build.VERSION.SDK_INT +"";
    }

    private String getAppVersion(){
        String version = "";
        PackageInfo pInfo = null;
        try {
            if(context.getPackageManager() != null){
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logging.warn(LOG_TAG_NAME, "Error when reading package name: Package name not found.");
        }

        // version stays "" when the package info could not be read.
        if(pInfo != null){
            version= pInfo.versionName;
        } else {
            Logging.warn(LOG_TAG_NAME, "Error when reading version name.");
        }

        return version;
    }

    private String getResolution(){
        DisplayMetrics metrics;
        int height;
        int width;

        if(context.getResources() != null){
            metrics = context.getResources().getDisplayMetrics();
            if(metrics != null){
                height = metrics.heightPixels;
                width = metrics.widthPixels;

                // Width comes first, in pixels, for example "1080x1920".
                return width + "x" + height;
            }
        }
        Logging.warn(LOG_TAG_NAME, "Error when getting screen resolution: Display metrics is null.");
        return "";
    }

    private String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in enumeration order. That address can be
            // IPv4 or IPv6 and can belong to any interface. If none is found or any exception
            // occurs, the result is "".
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            return "";
        } catch (Exception ex) {
            Logging.warn(LOG_TAG_NAME, "Error when reading IP: IP address can not be read.");
        }
        return "";
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceName;
        if (model != null) {
            // The prefix check is case-sensitive. Manufacturer "Acme" with model "Acme X1" gives
            // "Acme X1". Manufacturer "acme" with model "X1" gives "Acme X1".
            if (model.startsWith(manufacturer)) {
                deviceName = capitalize(model);
            } else {
                deviceName = capitalize(manufacturer) + " " + model;
            }
        } else {
            deviceName = "";
        }
        return deviceName;
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character changes; the rest of the string is kept as is.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private String getLocation() {
        String location ="";
        if(AppUtils.checkAppHasPermission(context, PERM_ACCESS_FINE_LOC)) {
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = null;
            if ( lm != null ) {
                providers = lm.getAllProviders();
            }

            if(providers != null) {
                Location loc = null;
                String latLng = null;
                // Providers are tried from the end of the list backwards, and the first one with a
                // last known location wins.
                for (int i = providers.size()-1; i>=0; i--) {
                    loc = lm.getLastKnownLocation(providers.get(i));
                    if (loc != null) {
                        break;
                    }
                }
                if(loc != null){
                    try {
                        latLng = loc.getLatitude() + "," + loc.getLongitude();
                    }catch (Exception e){
                        Logging.error(LOG_TAG_NAME, "Error when getting last known location: Latitude - longtitude values is not in range.");
                        latLng = null;
                    }
                    // If formatting failed, location becomes null rather than the empty default.
                    location = latLng;
                } else {
                    Logging.warn(LOG_TAG_NAME, "Error when getting last known location: There is not a last known location.");
                }
            }
        } else {
            Logging.warn(LOG_TAG_NAME, "Error when getting last known location: This requires a permission: " + PERM_ACCESS_FINE_LOC);
        }
        return location;
    }

    /**
     * Synchronized so two callers cannot both create the file. The id is cached after the first
     * read. If an exception escapes, installationId stays null and the next call retries, but an
     * empty result from readInstallationFile is cached.
     */
    public synchronized String getIid() {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                // The file and the first-install flag are written only when the file is absent.
                // The id is then taken from the file, so the returned value matches what was
                // persisted.
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                    writeFirstInstall();
                }
                installationId = readInstallationFile(installation);
            } catch (Exception e) {
                Logging.error(LOG_TAG_NAME, "Error when reading installation id: File operation fails.");
            }
        }
        return installationId;
    }

    private void writeFirstInstall(){
        ObsalioLocalSession nls = ObsalioLocalSession.getInstance(context);
        nls.put("generalSettings", "isFirst", true);
    }

    private void writeIid(String id) {
        ObsalioLocalSession nls = ObsalioLocalSession.getInstance(context);
        nls.put("generalSettings", "appIIDStr", id);
    }

    private String readInstallationFile(File installation) {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(installation, "r");
            // The whole file is read at once, with its length cast to int to size the buffer for
            // the short id it holds.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes);
        } catch (Exception e) {
            Logging.error(LOG_TAG_NAME, "Installation file can not be read.");
            return "";
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeInstallationFile(File installation) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(installation);
            String iid = createIid();
            // The same id goes to the session under appIIDStr and into the file.
            writeIid(iid);
            out.write(iid.getBytes());
        } catch (Exception e) {
            Logging.error(LOG_TAG_NAME, "Installation id can not be written in installation file.");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String createIid() {
        String id = UUID.randomUUID().toString();
        // Two CRC32 checksums are computed, one over a random UUID and one over the current time
        // in milliseconds. Each value lies between 0 and 4294967295.
        CRC32 iidCrc32 = createCRC32(id);
        CRC32 timeCrc32 = createCRC32(String.valueOf(System.currentTimeMillis()));
        Long firstNum =  Math.abs(iidCrc32.getValue());
        Long secondNum =  Math.abs(timeCrc32.getValue());
        // Joining the two decimal strings gives up to 20 digits, which can exceed Long.MAX_VALUE's
        // 19. For example, "4000000000" + "3000000000" is cut to "4000000000300000000", which
        // parses.
        String newValue = String.valueOf(firstNum) + String.valueOf(secondNum);
        Long newLong = new Long(0);
        // Drop trailing digits until the concatenated value fits in a long
        while (true) {
            try {
                newLong = Long.parseLong(newValue);
            }catch (NumberFormatException e){
                newValue = newValue.substring(0, newValue.length()-1);
                continue;
            }
            break;
        }
        // The parsed value comes from a digit-only string, so it is non-negative as toBase62
        // needs.
        return toBase62(newLong);
    }

    public static CRC32 createCRC32(String str) {
        CRC32 crc32 = new CRC32();
        try {
            // UTF-8 bytes keep the checksum independent of the default charset; the fallback runs
            // only if UTF-8 is unsupported.
            crc32.update(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            crc32.update(str.getBytes());
        }
        return crc32;
    }

    public static String shortenIid(long id) {
        return toBase62(id);
    }

    public static String toBase62(long decimalNumber) {
        // Repeated division by 62 yields digits from least significant upward, each prepended to
        // the result. The table orders lowercase letters, then 1 to 9 and 0, then uppercase
        // letters, so 62 becomes "ba" and 0 becomes "0". Input must be non-negative, because a
        // negative remainder cannot index the table.
        String tempVal = decimalNumber == 0 ? "0" : "";
        long mod = 0;
        while (decimalNumber != 0) {
            mod = decimalNumber % 62;
            tempVal = BASE62_DIGITS.substring((int)mod, (int)mod + 1) + tempVal;
            decimalNumber = decimalNumber / 62;
        }
        return tempVal;
    }
}
