/*
 * Static helpers that check and request location and camera runtime permissions for an activity,
 * and read whether device location is switched on. The request methods return true only when the
 * permission is already granted. Otherwise they open the system dialog and return false, and the
 * outcome arrives in the activity's permission-result callback.
 */
package com.zaltator.app.features.agps.uitls;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class AGpsPermissionHelper {

    /**
     * Both request methods use this code, so a result handler can tell them apart only by the
     * permissions array.
     */
    private static final int REQUEST_CODE = 0x2ec;  // 748

    private static final String[] AGPS_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION

    };

    private static final String[] CAMERA_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA

    };

    public static boolean requestAGpsPermission(Activity activity) {

        // Either coarse or fine permission alone counts as granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Asks for fine and coarse together in one dialog.
            ActivityCompat.requestPermissions(activity, AGPS_PERMISSIONS, REQUEST_CODE);
            return false;
        }
    }
    public static boolean requestCamaresPermission(Activity activity) {

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                ) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_CODE);
            return false;
        }
    }

    public static boolean isLocationEnabled(Activity activity) {

        boolean isEnable = false;

        // If the setting cannot be read, the catch leaves this at OFF, so the method returns
        // false.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;

        try {
            locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Any mode other than OFF counts as enabled, including modes that do not use GPS.
        isEnable = locationMode != Settings.Secure.LOCATION_MODE_OFF;

        return isEnable;
    }


}
