package com.zaltator.protocol.features.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the hourly alarm that BHWeatherTask.performQueryWeather sets: it asks the running
 * BHUartService (through ACTION_QUERY_WEATHER) to query the weather again.
 */
public class BHWeatherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BHWeatherTask.sendQueryBroadcast(context);
    }
}
