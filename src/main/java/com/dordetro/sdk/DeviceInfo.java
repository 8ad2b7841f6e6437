/*
 * Reads the display metrics, Android ID, model, API level and the app's package, label and version
 * code once, at construction, for AdRequest to send. Nothing is refreshed later, so a rotation
 * after construction is not reflected in the screen sizes.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The device and app an ad request comes from. Identifiers that need a permission the SDK does
 * not ask for (IMEI, MAC and IP address) stay null.
 */
final class DeviceInfo {
    float density;
    float screenWidth;
    float screenHeight;
    String imei;
    String deviceId;
    String deviceModel;
    int androidApiLevel;
    String packageName;
    int appVersion;
    String os = "Android";
    String ipAddress;
    int osVersion;
    String appName;
    String macAddress;
    String macAddressMd5;
    String macAddressSha1;
    String mraidFeatures;

    DeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        // Sizes are in pixels, not dp; dividing by density gives dp, e.g. 1080 px at density 3.0
        // is 360 dp.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceModel = Build.MODEL;
        androidApiLevel = Build.VERSION.SDK_INT;
        // osVersion holds the same API level as androidApiLevel, not a version name.
        osVersion = Build.VERSION.SDK_INT;
        packageName = context.getPackageName();
        appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        // If the package cannot be found, appVersion stays 0 and construction still completes.
        try {
            appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
    }
}
