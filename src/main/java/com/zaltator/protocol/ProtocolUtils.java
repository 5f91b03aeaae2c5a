/*
 * Static Android helpers: read this app's version code, find a service class among running
 * services, check from secure settings whether this package holds notification listener access,
 * compare byte arrays element by element, and tell whether the locale country is the US or one of
 * its territories.
 */
package com.zaltator.protocol;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

@SuppressWarnings("ALL")
public class ProtocolUtils {

    public static String dfu_name;// for dfu

    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    public static int getAppVersionCode(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        int versionCode = 0;
        try {
            // On NameNotFoundException the initial 0 is returned; UserDefaults.isFirstLaunch
            // compares this value with its stored version.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 检查服务是否正在运行
     */
    public static boolean checkServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list is capped at 100 entries; on recent Android versions only the caller's own
        // services are listed. className must be the fully qualified name that getClassName
        // returns.
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(100);
        if (runningServices.size() < 1) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否可以接收到通知
     */
    @SuppressWarnings("all")
    @Deprecated
    public static boolean checkNotificationAuthority(Context mContext) {
        String pkgName = mContext.getPackageName();
        // The setting holds flattened component names such as "pkg/cls" joined by colons; a match
        // on package name alone counts as access.
        final String flat = Settings.Secure.getString(mContext.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);

        if (TextUtils.isEmpty(flat)) {
            return false;
        }
        final String[] names = flat.split(":");
        for (int i = 0; i < names.length; i++) {
            final ComponentName cn = ComponentName.unflattenFromString(names[i]);
            // unflattenFromString yields null for an entry without a slash, and such entries are
            // skipped.
            if (cn != null) {
                if (TextUtils.equals(pkgName, cn.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean equals(byte[] a, byte[] a2) {
        // Two null references are equal through this identity check; if only one is null, reading
        // length throws NullPointerException.
        if (a == a2)
            return true;

        if (a.length != a2.length)
            return false;

        for (int i = 0, j = 0; i < a.length; i++, j++) {
            if (a[i] != a2[j])
                return false;
        }

        return true;
    }

    /**
     * Locale 获取
     * @param mContext context
     * @return 是否为美国及其属地
     */
    public static boolean isUS(Context mContext){
        // The comparison is case-sensitive against upper-case codes; an empty country returns
        // false.
        String country = mContext.getResources().getConfiguration().locale.getCountry();
        return country.equals("AS") || country.equals("UM") || country.equals("US") || country.equals("VI");
    }
}
