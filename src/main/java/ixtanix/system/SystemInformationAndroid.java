package ixtanix.system;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import ixtanix.java_util.ApplicationContext;

/**
 * Static device queries. Most of them read ApplicationContext, which must already hold a Context.
 */
public class SystemInformationAndroid {

    // Returns 1 if connected over wifi, 2 if connected over mobile data, 0 otherwise
    public static int checkInternetConnection()
    {
        ConnectivityManager cm_manager =
                (ConnectivityManager) ApplicationContext.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        int result = 0;

        // Wi-Fi is checked first, so it wins when both networks are up. A connection still being
        // established counts as connected.
        if (cm_manager != null)
        {
                NetworkInfo network = cm_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (network != null && network.isConnectedOrConnecting())
                    result = 1;
                else
                {
                    network = cm_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (network != null && network.isConnectedOrConnecting())
                        result = 2;
                }
        }

        return result;
    }

    public static float getBatteryCharge(){
        // A null receiver registers nothing. It only returns the last sticky battery broadcast.
        Intent battery_status = ApplicationContext.getInstance().getApplicationContext().
                registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = battery_status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery_status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fraction of full charge in 0..1. For example, level 45 with scale 100 gives 0.45.
        return ((float) level / scale);
    }

    // Returns the battery status of the device (e.g. charging or discharging)
    public static int getBatteryState()
    {
        // Intent filter for everytime the battery changes state
        IntentFilter battery_intent_filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Getting the charging state of the device
        Intent battery_status = ApplicationContext.getInstance().getApplicationContext()
                .registerReceiver(null, battery_intent_filter);
        // BatteryManager.BATTERY_STATUS_* value, or -1 when the extra is absent.
        int charging_state = battery_status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        return charging_state;
    }

    // Returns Build Version
    public static String getBuildVersion()
    {
        // Example: manufacturer "M", model "X1" and release "9" give "M-X1-9".
        return Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE;
    }
    //Returns Phone Device Model
    @SuppressWarnings("deprecation")
    public static String getDevice()
    {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    public static int getOSVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static long getPhysicalFreeMemory()
    {
        ActivityManager am =
                (ActivityManager) ApplicationContext.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // availMem is in bytes.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return mi.availMem;
    }

    // Returns the total physical memory
    public static long getPhysicalMemory()
    {
        long memory = 0;

        //Check API level for availability
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            ActivityManager am =
                    (ActivityManager) ApplicationContext.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);

            memory = mi.totalMem;
        }

        return memory;
    }

    // Returns system chipset
    public static String getSystemChipset(){
        return Build.BOARD;
    }

    // Returns the model name of the system
    public static String getSystemModelName(){
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    // Returns the name of the system
    public static String getSystemName(){
        // BASE_OS only exists from API 23 (M). If it is empty there, the result starts with "-",
        // e.g. "-9(REL)".
        String sdk_version = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (Build.VERSION.BASE_OS + "-") : "";
        return sdk_version + Build.VERSION.RELEASE + "(" + Build.VERSION.CODENAME + ")";
    }

    // Returns the free memory
    public static long getTotalFreeMemory()
    {
        return getPhysicalFreeMemory();
    }

    // Returns the total Memory
    public static long getTotalMemory()
    {
        // Only physical memory is counted, so this is 0 below API 16.
        return getPhysicalMemory();
    }

    // Returns the ANDROID_ID of the device
    @SuppressLint("HardwareIds")
    public static String getUniqueID()
    {
        return Settings.Secure.getString(ApplicationContext.getInstance().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    // Returns version name
    public static String getVersionName()
    {
        return Build.VERSION.RELEASE;
    }

    // Checks if device is 64bit
    public static boolean is64Bit()
    {
        //Check API level for availability
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // SUPPORTED_64_BIT_ABIS only exists from API 21. Earlier versions always report false.
            return Build.SUPPORTED_64_BIT_ABIS.length > 0;
        }

        return false;
    }
}
