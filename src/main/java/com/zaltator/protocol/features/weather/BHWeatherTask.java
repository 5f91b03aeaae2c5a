/*
 * Fetches weather for the phone's current position and publishes it. A one-shot AMap location
 * request yields coordinates and a city, with reverse geocoding when the city is blank. A
 * background runnable then queries OwmWeatherApi and falls back to the cached copy. It stores the
 * forecast, the city, the chosen hour's condition id and temperature, and the WeatherInfo and
 * Weather24Hour objects held by BHDataManager. Success ends with an ACTION_WEATHER_CHANGED
 * broadcast. performQueryWeather also arms a one-hour alarm aimed at BHWeatherReceiver, and the
 * constructor starts a location request immediately.
 */
package com.zaltator.protocol.features.weather;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.s.S_Tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BHWeatherTask {

    /**
     * One hour in milliseconds, added to elapsedRealtime for the next alarm.
     */
    private static final long WEATHER_INTERVAL = 60 * 60 * 1000;
    private LocationManager mLocationManager;
    /**
     * Last fixed coordinates, written by the location listener and read again inside the
     * reverse-geocode callback.
     */
    double latitude;
    double longitude;
    // 声明mLocationClient对象
    private AMapLocationClient mLocationClient;
    /**
     * One listener instance is reused by every location client this task creates.
     */
    private final AMapLocationListener mAMapLocationListener = new MyLocationListener();
    public final static String ACTION_QUERY_WEATHER = "com.zaltator.protocol.features.weather.ACTION_QUERY_WEATHER";
    /**
     * Broadcast after new weather is stored; getWeatherChangedFilter matches it.
     */
    public static final String ACTION_WEATHER_CHANGED = "com.zaltator.protocol.features.weather.ACTION_WEATHER_CHANGED";
    private Context mContext;

    public static IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_QUERY_WEATHER);

        return intentFilter;
    }
    public static IntentFilter getWeatherChangedFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_WEATHER_CHANGED);

        return intentFilter;
    }
    /**
     * Sent through Context.sendBroadcast, so a receiver must register getIntentFilter on a Context
     * to get it.
     */
    public static void sendQueryBroadcast(Context ctx){
        Intent _intent = new Intent();
        _intent.setAction(ACTION_QUERY_WEATHER);
        ctx.sendBroadcast(_intent);
    }

    public BHWeatherTask(Context ctx){
        mContext = ctx;
        // latitude is still its default 0.0 here, since no location has arrived yet.
        Log.d("weather", "on constuctor lat:" + latitude);
        // Starts a location request as soon as the task exists; the constructor does not arm the
        // hourly alarm.
        updateWeather();
    }

    public void performQueryWeather() {
        Logger.d("########## performQueryWeather");
        // Proceeds only when one of the two flags is set; otherwise neither the refresh nor the
        // next alarm is set up.
        if(!(S_Tools.is_S_OR_Z || BHUserInfo.isAbyx)){
            Logger.d("S系列不需要查天气");
            return;
        }

        updateWeather();

        // 一小时后再次查询天气
        AlarmManager alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            // Example: elapsedRealtime at 5,000,000 ms gives a trigger at 8,600,000 ms;
            // ELAPSED_REALTIME_WAKEUP counts from boot including sleep and wakes the device.
            long hourly = WEATHER_INTERVAL + SystemClock.elapsedRealtime();
            Intent weatherReceiver = new Intent(mContext, BHWeatherReceiver.class);
            // Request code 0 and the same explicit intent give the same PendingIntent each time,
            // so AlarmManager.set replaces the previous alarm rather than adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, weatherReceiver, 0);
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, hourly, pendingIntent);
        }
    }

    /**
     * 更新天气
     */
    private void updateWeather() {
        // Without fine-location permission the refresh is abandoned with no retry.
        if (ActivityCompat.checkSelfPermission(mContext,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.d("没有开启权限");
            return;
        }

        // A new client per request; the listener stops, destroys and clears it once a result leads
        // to a weather fetch.
        mLocationClient = new AMapLocationClient(mContext);
        // 设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //获取一次定位结果：该方法默认为false。

        mLocationOption.setOnceLocation(true);

        // Address data is requested so location.getCity can supply the city without a geocode
        // lookup.
        mLocationOption.setNeedAddress(true);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

    }

    /**
     * 更新天气
     *
     */
    private void updateWeather(final double lat, final double lon, final String city) {
        // Runs on the caller's thread, before the network query starts on a new thread, so the
        // location callback is not blocked.
        WeatherDefaults.weatherTime(mContext);

        new Thread(new QueryWeatherRunnable(lat, lon, city)).start();
    }

    private class QueryWeatherRunnable implements Runnable {
        /**
         * Line separator used by the log helpers below.
         */
        private final String NEW_LINES = "\r\n";
        private final double lat;
        private final double lng;
        private final String city;

        public QueryWeatherRunnable(double lat, double lng, String city){
            this.lat = lat;
            this.lng = lng;
            this.city = city;
        }

        @Override
        public void run() {
            Log.d("Weather", "coming to thread");

            // Hours since the forecast's hourly_ts, used to pick the matching row in hourly; 0
            // after a refetch.
            int diff = 0;

            // Cached copy read before querying, kept as the fallback if the queries return
            // nothing.
            WeatherData weatherDataLocal = (WeatherData) com.zaltator.protocol.UserDefaults.getBean(mContext, "SHP_KEY_NEW_DEVICE_WEATHER");
            // City saved by the last successful run; the empty default means any non-empty city
            // counts as a change on the first run.
            String str_city = UserDefaults.get("SHP_KEY_LOCATION_CITY", "", mContext);

            WeatherData weatherData = OwmWeatherApi.queryWeather1(lat, lng, mContext);
            long now = System.currentTimeMillis() / 1000;
            if(weatherData != null  ) {
                // 如果当前时间距离最近一次更新的天气信息的时间在 next 小时以内且城市未变则使用
                long elapsed = now - weatherData.hourly_ts;
                // Refetches when the forecast is at least next hours old or the city differs.
                // Example: hourly_ts 7,200 s ago with next = 3 is under 10,800 s, so the forecast
                // is kept and diff = round(2.0) = 2; at 5,400 s, diff = round(1.5) = 2.
                if (elapsed >= weatherData.next * 60 * 60 || !str_city.equals(city))
                {
                    weatherData = OwmWeatherApi.queryWeather1(lat, lng, mContext);
                    diff = 0;
                }else{
                    diff = Math.round(elapsed/3600f);
                }

            }else{
                // A failed first query gets one more try, and diff comes from that data's own
                // hourly_ts.
                weatherData = OwmWeatherApi.queryWeather1(lat, lng, mContext);
                if(weatherData != null) {
                    diff = Math.round((now - weatherData.hourly_ts) / 3600f);
                }
            }


            // Last resort: the cached forecast, with diff measured from its timestamp, so older
            // cached data selects a later hourly row.
            if(weatherData==null) {
                weatherData = weatherDataLocal;
                if(weatherDataLocal != null) {
                    diff = Math.round((now - weatherDataLocal.hourly_ts) / 3600f);
                }
            }

            // Data without hourly or daily arrays is dropped, and nothing is stored or broadcast.
            if(weatherData != null && weatherData.hourly != null && weatherData.daily != null) {
                com.zaltator.protocol.UserDefaults.putBean(mContext, "SHP_KEY_NEW_DEVICE_WEATHER", weatherData);
                // The city is saved only here, so the next run's city-change test compares against
                // the last stored result.
                UserDefaults.put("SHP_KEY_LOCATION_CITY", city, mContext);

                // The shared WeatherInfo and Weather24Hour objects are created on first use and
                // reused afterwards.
                if (BHDataManager.getInstance().weatherInfo == null) {
                    BHDataManager.getInstance().weatherInfo = new WeatherInfo(mContext);
                }
                boolean bool = BHDataManager.getInstance().weatherInfo.initDate1(weatherData, city, diff);
                // If initDate1 reports false, the run ends here: the cache and city are already
                // written, but the hourly view, preferences and broadcast are skipped.
                if (bool == false) return;
                if (BHDataManager.getInstance().weather24Hour == null) {
                    BHDataManager.getInstance().weather24Hour = new Weather24Hour(mContext);
                }
                BHDataManager.getInstance().weather24Hour.initDate(weatherData);
                // Each hourly row holds the condition id at index 0 and the temperature at index
                // 1; diff selects the row for the current hour.
                int[] _current = weatherData.hourly[diff];
                int id = _current[0];
                int t = _current[1];


                SharedPreferences.Editor editor = WeatherDefaults.standard(mContext).edit();
                // A zero id or a temperature outside -49..49 leaves the previously stored value in
                // place.
                if (id != 0) {
                    editor.putInt("PREF_WEATHER_ID", id);
                }
                if (t > -50 && t < 50) {
                    editor.putInt("PREF_WEATHER_TEMP", t);
                }
                editor.putLong("PREF_WEATHER_TIME", System.currentTimeMillis() - (1000 * 60));
                editor.apply();
                postBroadcast(ACTION_WEATHER_CHANGED);

                Logger.d("#### 成功读取天气");
            }
        }

        /**
         * Builds a header line for log entries with the formatted time, app version name and code,
         * Android release, model and brand, wrapped in CRLF; if the package lookup fails, the
         * version shows as empty and 0.
         */
        @SuppressLint("DefaultLocale")
        private String getLogMark(){

            final String datetime = getFormatTime();

            String version = "";
            int code = 0;
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                version = packageInfo.versionName;
                code = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            final String Version = version;
            final int VersionCode = code;

            final String SDK = android.os.Build.VERSION.RELEASE;
            final String model = Build.MODEL;
            final String brand = Build.BRAND;

            return NEW_LINES +
                    String.format("[ %s ] [version:%s  build:%d ] [android:%s model:%s brand:%s]", datetime,
                    Version , VersionCode,  SDK, model, brand
                    )
                    + NEW_LINES;
        }
        /**
         * Local-time timestamp to the second, in the default locale.
         */
        @SuppressLint("SimpleDateFormat")
        private String getFormatTime(){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return format.format(System.currentTimeMillis());
        }

        /**
         * Appends one entry to Push.log under the app's external DCIM/PushWeather directory,
         * creating both as needed: a blank line, the getLogMark header, then the content.
         */
        private boolean saveFile(String content, Context context) {
            String filename = "Push.log";

            FileWriter fw = null;
            try {
                String rnPath = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM)+ File.separator+"PushWeather";
                File file = new File(rnPath);
                if(!file.exists()) file.mkdirs();
                File log = new File(rnPath, filename);
                if (!log.exists()) {
                    log.createNewFile();
                }

                // true opens the file in append mode, so earlier entries are kept.
                fw = new FileWriter(log, true);
                fw.write(NEW_LINES);
                fw.write(getLogMark());
                fw.write(content);

                fw.close();
                // Cleared after a successful close so the finally block does not close it again.
                fw = null;

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fw != null)
                        fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * Handles the one-shot location result: on success it starts the weather fetch with the fix's
     * city or a geocoded one and releases the client; on failure it retries only when no cached
     * weather exists.
     */
    private final class MyLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            Logger.d("进入定位监听");
            if (location != null) {
                // Error code 0 marks a successful fix.
                if (location.getErrorCode() == 0) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    String city = location.getCity();

                    if(TextUtils.isEmpty(city)){//如果主动获取失败,则从高德官方获取


                        //地理编译翻译城市名的机构
                        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
                        LatLonPoint point = new LatLonPoint(latitude, longitude);
                        // Looks up the address within 200 metres of the fix, in AMap's own
                        // coordinate system.
                        RegeocodeQuery query = new RegeocodeQuery(point, 200,
                                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系

                        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                                // 1000 is treated as success; any other code still fetches
                                // weather, with an empty city.
                                if (rCode == 1000) {// 转换成功

                                    String strCity = result.getRegeocodeAddress().getCity();

                                    updateWeather(latitude,longitude,strCity);
                                    // The client is stopped, destroyed and cleared only after the
                                    // fetch has started, in each branch that follows a good fix.
                                    if(mLocationClient != null){
                                        mLocationClient.stopLocation();
                                        mLocationClient.onDestroy();
                                        mLocationClient = null;
                                    }

                                    Log.d("Weather", "got success code");

                                }else{
                                    Log.d("Weather", "got error code");
                                    Logger.d("ErrCode: " + rCode);
                                    updateWeather(latitude,longitude,"");
                                    if(mLocationClient != null){
                                        mLocationClient.stopLocation();
                                        mLocationClient.onDestroy();
                                        mLocationClient = null;
                                    }

                                }
                            }

                            // Forward geocoding is never requested, so this callback does nothing.
                            @Override
                            public void onGeocodeSearched(GeocodeResult arg0,
                                                          int arg1) {

                            }
                        });


                        //开始异步查找
                        geocoderSearch.getFromLocationAsyn(query);
                    }else{
                        updateWeather(latitude,longitude,city);
                        if(mLocationClient != null){
                            mLocationClient.stopLocation();
                            mLocationClient.onDestroy();
                            mLocationClient = null;
                        }
                    }
                } else {
                    //定位失败
                    Logger.d("获取失败ErrCode: " + location.getErrorCode());
                    // With cached weather present, a failed fix schedules no retry.
                    WeatherData _local = (WeatherData) UserDefaults.getBean(mContext, "SHP_KEY_NEW_DEVICE_WEATHER");
                    if(_local == null){
                        // A one-shot Timer retries after 60 s and cancels itself so its thread
                        // ends; the retry repeats the permission check and creates a new client.
                        final Timer t = new Timer();
                        t.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                t.cancel();
                                updateWeather();
                            }
                        }, 1000 * 60);
                    }
                }
            }
        }
    }

    /**
     * Sent through the stored context's sendBroadcast; receivers register with
     * getWeatherChangedFilter.
     */
    private void postBroadcast(String action) {
        Intent i = new Intent();
        i.setAction(action);
        mContext.sendBroadcast(i);
    }

}
