/*
 * Runs alarm reads and saves for a parent fragment and reports their outcomes as short toasts.
 * start registers it for reading and saving notifications with the fragment's data manager, and
 * stop unregisters both. readAlarmsData and saveAlarmsData report the request's return code at
 * once through ErrorUtility. Later progress arrives in receivedNotification, which moves to the UI
 * thread and shows a toast only on failure or success.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.widget.Toast;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.boAt.wearables.R;

public class AlarmsDataController extends BaseController implements JKVObserver {

    private BaseFragment mParentFragment;

    public AlarmsDataController(BaseFragment fragment){
        mParentFragment = fragment;
    }

    @Override
    public void start() {
        mParentFragment.getDataManager().registerNotificationForReadingAlarms(this);
        mParentFragment.getDataManager().registerNotificationForSavingAlarms(this);
    }

    @Override
    public void stop() {
        mParentFragment.getDataManager().unregisterNotificationForReadingAlarms(this);
        mParentFragment.getDataManager().unregisterNotificationForSavingAlarms(this);

    }

    public void readAlarmsData(){
        // Reading goes through the BHDataManager singleton, while saving and registration use the
        // fragment's data manager.
        int result = BHDataManager.getInstance().readAlarmsData();
        // A return code of 0 shows nothing; ErrorUtility maps the other codes to messages.
        ErrorUtility.alertRequestResult(mParentFragment.getContext(), result);
    }

    public void saveAlarmsData(BHAlarmsInfo alarmsData){
        int result = mParentFragment.getDataManager().saveAlarmsData(alarmsData);

        ErrorUtility.alertRequestResult(mParentFragment.getContext(), result);
    }

    @Override
    public void observeValue(Object object, String keyPath, String keyValue) {
    }

    @Override
    public void receivedNotification(final String notificationName, Object object) {
        // The handling is posted to the fragment's UI thread, where the toasts are shown.
        mParentFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Names are first mapped to codes 0 to 5. Unknown names keep -1 and, like the
                // in-progress codes 0 and 3, produce no toast; "SAVING_ALARMS_FAILED", for
                // example, maps to 4 and shows the saving-failed message.
                int msgId = -1;
                switch (notificationName) {
                    case "READING_ALARMS":
                        msgId = 0;
                        break;
                    case "READING_ALARMS_FAILED":
                        msgId = 1;
                        break;
                    case "READING_ALARMS_SUCCESS":
                        msgId = 2;
                        break;
                    case "SAVING_ALARMS":
                        msgId = 3;
                        break;
                    case "SAVING_ALARMS_FAILED":
                        msgId = 4;
                        break;
                    case "SAVING_ALARMS_SUCCESS":
                        msgId = 5;
                        break;
                }
                switch (msgId) {
                    case 1: {
                        Toast.makeText(mParentFragment.getContext(), R.string.settings_alarms_syncing_failed, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 2: {
                        Toast.makeText(mParentFragment.getContext(), R.string.settings_alarms_syncing_success, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 4: {
                        Toast.makeText(mParentFragment.getContext(), R.string.settings_alarms_saving_failed, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 5: {
                        Toast.makeText(mParentFragment.getContext(), R.string.settings_alarms_saving_success, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        });
    }

}
