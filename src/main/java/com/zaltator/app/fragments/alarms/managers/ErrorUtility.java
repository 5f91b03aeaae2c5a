/*
 * Turns a request return code into a toast. Code 0 shows nothing, and 1 warns of no connection
 * only when neither BHUartBinder nor S_DataManager reports a connection. Code 2 says syncing is in
 * progress, and any other code shows a generic failure.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.content.Context;
import android.widget.Toast;

import com.zaltator.app.fragments.alarms.BHAlarmsFragment;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.data.S_DataManager;
import com.boAt.wearables.R;

public class ErrorUtility {

    public static void alertRequestResult(Context context, int errorCode) {
        switch (errorCode) {
            case 0: {
                break;
            }
            case 1: {
                if(!BHUartBinder.getInstance().isConnected() && !S_DataManager.getInstance().connectOk()) {
                    // This toast uses BHAlarmsFragment.psContext rather than the context passed
                    // in.
                    Toast.makeText(BHAlarmsFragment.psContext, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 2: {
                Toast.makeText(context, R.string.device_msg_syncing, Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                Toast.makeText(context, R.string.device_msg_operation_failed, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

}
