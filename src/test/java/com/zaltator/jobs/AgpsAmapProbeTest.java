package com.zaltator.jobs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.zaltator.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgpsAmapProbeTest {
    @Test
    public void probe() throws Exception {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm0 = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm0).setLocationEnabled(true);
        shadowOf(lm0).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm0).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        System.out.println("PROBE enabled " + lm0.isLocationEnabled() + " " + lm0.isProviderEnabled("gps") + " providers=" + android.provider.Settings.Secure.getString(app.getContentResolver(), "location_providers_allowed") + " mode=" + android.provider.Settings.Secure.getInt(app.getContentResolver(), "location_mode", -1));
        AppStart.service(com.amap.api.location.APSService.class);
        final AMapLocation[] got = new AMapLocation[1];
        AMapLocationClient client = new AMapLocationClient(app);
        client.setLocationListener(l -> { got[0] = l; System.out.println("PROBE got " + l.getErrorCode() + " " + l.getErrorInfo() + " " + l.getLatitude()); });
        AMapLocationClientOption o = new AMapLocationClientOption();
        o.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        o.setOnceLocation(true);
        o.setNeedAddress(true);
        client.setLocationOption(o);
        client.startLocation();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 40 && got[0] == null; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2); fix.setLongitude(121.4); fix.setAccuracy(5); fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            AppStart.idle(1);
            Thread.sleep(200);
        }
        System.out.println("PROBE end " + got[0]);
    }
}
