/*
 * Unbinds the connected wearable after the user confirms, working on behalf of the fragment that
 * owns it. tryingRemoveDevice asks for confirmation only while a device is connected over either
 * transport, and uses a separate warning while a sync is running. When S_Tools.is_S_OR_Z is false,
 * unbinding is done in place: disconnect, clear the saved address and leave the screen. Otherwise
 * BHDataManager.removeDevice starts it, and progress comes back as notifications, which reach this
 * object only between start and stop.
 */
package com.zaltator.app.managers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.boAt.wearables.R;

import org.litepal.LitePalApplication;

public class RemoveDeviceManager implements JKVObserver {

    private BaseFragment mParentFragment;

    public RemoveDeviceManager(BaseFragment parentFragment) {
        this.mParentFragment = parentFragment;
    }

    public void start() {
        BHDataManager.getInstance().registerNotificationForRemovingDevice(this);
    }

    public void stop() {
        BHDataManager.getInstance().unregisterNotificationForRemovingDevice(this);
    }

    public void tryingRemoveDevice() {
        // A connection through either BHUartBinder or S_DataManager is enough. With neither, the
        // user only gets a toast.
        if (BHUartBinder.getInstance().isConnected() || S_DataManager.getInstance().connectOk()) {
            int msg;
            // Only BHUartBinder is checked for a running sync.
            if (BHUartBinder.getInstance().isSyncingData()) msg = R.string.device_confirm_to_unbind_when_syncing;
            else msg = R.string.device_confirm_to_unbind;
            AlertDialog.Builder builder = new AlertDialog.Builder(mParentFragment.getContext());
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!S_Tools.is_S_OR_Z){
                        S_DataManager.getInstance().disConnect();
                        // Clears the stored S address through the device-info extension, using the
                        // application context rather than the fragment's.
                        BHDeviceInfoExtension.newInstance(LitePalApplication.getContext()).clearS_Address(LitePalApplication.getContext());
                        Toast.makeText(mParentFragment.getContext(), R.string.device_unbind_success, Toast.LENGTH_SHORT).show();

                        // The screen is popped only when it is hosted in a navigation fragment;
                        // otherwise it stays open.
                        if (mParentFragment.isAttachedToNavigationFragment())
                            mParentFragment.requireNavigationFragment().popFragment(true);

                    }else {
                        // The outcome arrives later through receivedNotification, not here.
                        removeDevice();
                    }



                    dialog.dismiss();;
                }
            });
            builder.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            ToastUtils.toast(mParentFragment.getContext(), R.string.device_msg_no_connection);
        }
    }

    /**
     * android 蓝牙 解绑
     */
    private void removeDevice() {
        BHDataManager.getInstance().removeDevice();
    }

    @Override
    public void observeValue(Object newValue, String keyPath, String notificationName) {
    }

    @Override
    public void receivedNotification(String notificationName, Object object) {
        // Handling is posted to the UI thread because it touches dialogs, toasts and navigation.
        mParentFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (notificationName) {
                    case "REMOVING_DEVICE":
                        // The progress dialog shown here is closed by the success case or the
                        // failure case; unknown names are ignored.
                        mParentFragment.showProgressWithMessage(R.string.device_unbinding);
                        break;

                    case "REMOVING_DEVICE_SUCCESS":
                        mParentFragment.dismissProgressDialog();
                        Toast.makeText(mParentFragment.getContext(), R.string.device_unbind_success, Toast.LENGTH_SHORT).show();
                        if (mParentFragment.isAttachedToNavigationFragment()) {
                            // Leaves the screen in the same way as the in-place unbinding path.
                            mParentFragment.requireNavigationFragment().popFragment(true);
                        }
                        break;

                    case "REMOVING_DEVICE_FAILED":
                        mParentFragment.dismissProgressDialog();
                        Toast.makeText(mParentFragment.getContext(), R.string.device_unbind_failed, Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });
    }
}
