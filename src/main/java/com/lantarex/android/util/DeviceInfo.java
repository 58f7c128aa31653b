package com.lantarex.android.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lantarex.android.util.config.SupportedLocale;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    private DeviceInfo() {
    }

    public static boolean hasPermission(Context context, String permissionName) {
        return context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getOsDescription() {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }

    public static String getDeviceName() {
        return Build.MODEL + " (" + Build.DEVICE + ")";
    }

    /** Returns null when the file system root is readable and lists files. */
    public static ArrayMap<String, File> getStorageVolumeMap(Context context) {
        File mRoot = new File("/");

        // Storage volumes are mapped only when the root cannot be read or lists no files.
        if (!mRoot.canRead() || (mRoot.listFiles() == null || mRoot.listFiles().length < 1)) {
            File[] storageDirs = getExternalStorageDirs(context);
            ArrayMap<String, File> volumeMap = new ArrayMap<>(storageDirs.length);
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (File file : storageDirs) {
                StorageVolume volume = manager.getStorageVolume(file);

                // Volumes with the same description overwrite each other, so the last one wins.
                volumeMap.put(volume.getDescription(context), file);
            }
            return volumeMap;
        }

        return null;
    }

    public static File[] getExternalStorageDirs(Context context) {
        File[] externalFiles = context.getExternalFilesDirs(null);
        List<File> res = new ArrayList<>(externalFiles.length);

        for (int i = 0; i < externalFiles.length; i++) {
            // Volumes that are currently unavailable come back as null and are skipped.
            if (externalFiles[i] == null) {
                continue;
            }
            // Cuts the path from "Android/data/" onward, so
            // "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0/".
            res.add(new File(externalFiles[i].getAbsolutePath().replaceFirst("(Android/data/).*$", "")));
        }

        return res.toArray(new File[0]);
    }

    public static String getAppId() {
        return "2166554623";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLocaleName() {
        return getSupportedLocale().toString();
    }

    public static Point getRealScreenSize(Context context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        return realSize;
    }

    public static Point getScreenSize(Context context) // This is without bars
                                                       // displayed !!
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        display.getSize(realSize);
        return realSize;
    }

    /**
     * Reports only a height difference. A bar at the side of the screen gives (0, 0). Example:
     * real height 1920 and usable height 1794 give (0, 126).
     */
    public static Point getNavigationBarSize(Context context)
    {
        final Point usableSize = getScreenSize(context);
        final Point realSize = getRealScreenSize(context);
        if (usableSize.y < realSize.y) {
            return new Point(0, realSize.y - usableSize.y);
        }
        return new Point();
    }

    /**
     * Compares the smaller screen side in dp with 600. Example: 1200x1920 px at density 2.0 is 600
     * dp wide, so it counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int smallestScreenWidth = Math.min((int) (displayMetrics.heightPixels / displayMetrics.density),
                (int) (displayMetrics.widthPixels / displayMetrics.density));
        return smallestScreenWidth >= 600;
    }

    /**
     * Returns strings such as "android-navbar". When checkForNavBar is false, the suffix is always
     * "no_navbar".
     */
    public static String getDeviceFlavor(Context context, boolean checkForNavBar) {
        return (isTablet(context) ? "androidtablet" : "android") + "-"
                + ((!checkForNavBar || getNavigationBarSize(context).y != 0) ? "no_navbar" : "navbar");
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Tries the contacts profile display name first, then the first Google account with a
     * non-empty name. Returns "" when neither gives one.
     */
    public static String getUserName(Context context) {
        if (hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            BlogLogger.info(TAG, "Checking for name from contacts");
            Cursor c = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null,
                    null, null, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                final String ret = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                c.close();
                if (ret != null && ret.length() > 0) {
                    BlogLogger.info(TAG, "Returning name from Contact's Display name " + ret);
                    return ret;
                }
            } else {
                if (c != null) {
                    c.close();
                }
            }
        }
        BlogLogger.info(TAG, "Checking for name from accounts");
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        for (Account account : accounts) {
            if (account.name != null && account.name.length() > 0) {
                final String ret = account.name;
                BlogLogger.info(TAG, "Returning name from Accounts " + ret);
                return ret;
            }
        }
        return "";
    }

    /**
     * Matches on the language prefix of the lowercased Locale.toString, such as "pt_br". Any
     * locale not listed falls back to EN_US.
     */
    public static SupportedLocale getSupportedLocale() {
        String locale = Locale.getDefault().toString();

        BlogLogger.info(TAG, "Determined that device locale is " + locale);

        if (locale == null || locale.isEmpty()) {
            return SupportedLocale.EN_US;
        }

        locale = locale.toLowerCase(Locale.US);

        BlogLogger.debug(TAG, "Calculating closest match to " + locale);

        if (locale.startsWith("en")) {
            return SupportedLocale.EN_US;
        } else if (locale.startsWith("de")) {
            return SupportedLocale.DE;
        } else if (locale.startsWith("fi")) {
            return SupportedLocale.FI;
        } else if (locale.startsWith("fr")) {
            return SupportedLocale.FR;
        } else if (locale.startsWith("it")) {
            return SupportedLocale.IT;
        } else if (locale.startsWith("nl")) {
            return SupportedLocale.NL;
        } else if (locale.startsWith("tr")) {
            return SupportedLocale.TR;
        } else if (locale.startsWith("ja")) {
            return SupportedLocale.JA;
        } else if (locale.startsWith("sv")) {
            return SupportedLocale.SV_SE;
        } else if (locale.startsWith("es")) {
            // Only an exact "es_es" selects ES_SP. Any other Spanish locale maps to ES.
            if (locale.equals("es_es")) {
                return SupportedLocale.ES_SP;
            }

            return SupportedLocale.ES;
        } else if (locale.startsWith("pt")) {
            if (locale.equals("pt_br")) {
                return SupportedLocale.PT_BR;
            }

            if (locale.equals("pt_pt")) {
                return SupportedLocale.PT_PT;
            }

            // Portuguese with any other region defaults to PT_BR.
            return SupportedLocale.PT_BR;
        } else if (locale.startsWith("zh")) {
            if (locale.equals("zh_tw")) {
                return SupportedLocale.ZH;
            }

            // Only "zh_tw" maps to ZH. Every other Chinese locale, "zh_cn" included, maps to
            // ZH_HANS.
            return SupportedLocale.ZH_HANS;
        } else if (locale.startsWith("ru")) {
            return SupportedLocale.RU;
        }

        BlogLogger.error(TAG, "Unable to find a match, returning EN_US for locale: " + locale);

        return SupportedLocale.EN_US;
    }

    public static String getPhoneNumber(Context context) {
        String number = null;

        // READ_PHONE_STATE is accepted only on API level 29 and below.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED ||
                (Build.VERSION.SDK_INT <= 29 && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            number = telephonyManager.getLine1Number();
        }

        return number != null ? number : "";
    }

    /**
     * Never returns null; a missing host name becomes "".
     */
    public static String getHostName() {
        String hostName = findHostName();

        if (hostName == null) {
            return "";
        } else {
            return hostName;
        }
    }

    /**
     * Scans every interface and keeps the last address that qualifies. Reverse lookups may touch
     * the network.
     */
    private static String findHostName() {
        String hostname = null;

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // Only addresses that resolve to a real host name count.
                    if (!addr.isLoopbackAddress() && !addr.getCanonicalHostName().equals(addr.getHostAddress())) {
                        hostname = addr.getHostName();
                    }
                }
            }
        } catch (SocketException e) {
            BlogLogger.errorStackTrace(TAG, e);
        }

        return hostname;
    }

    /**
     * Unknown rotation constants map to 0 degrees.
     */
    public static int rotationToDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

}
