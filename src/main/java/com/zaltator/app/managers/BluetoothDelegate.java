/*
 * Watches the system Bluetooth adapter for a screen that needs it, hosted by either an Activity or
 * a Fragment. onStart registers a state-change receiver and checks the adapter once. Whenever
 * Bluetooth is off, a non-cancelable dialog offers to turn it on or to exit. Turning it on
 * launches the system enable request, whose result the host must forward through onActivityResult;
 * that method then reports the outcome to the BluetoothStateCallback. If Bluetooth comes on while
 * the dialog is up, the dialog is dismissed, and every onStart must be paired with onStop so the
 * receiver is unregistered.
 */
package com.zaltator.app.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ralnovan.assistant.utils.ToastUtils;

import com.boAt.wearables.R;

public class BluetoothDelegate extends BaseManager {
    private static final String TAG = "BluetoothDelegate";
    /**
     * Request code that links requireBluetooth to onActivityResult; only results carrying this
     * code are handled.
     */
    private static final int REQUEST_CODE_ENABLE_BLE = 0x7652;

    private Activity mActivity;
    private Fragment mFragment;
    private BluetoothStateCallback mBluetoothStateCallback;
    /**
     * The one warning dialog, shown again while it is hidden and cleared only when the adapter
     * reports STATE_ON.
     */
    private AlertDialog bltWarningDialog;

    private BroadcastReceiver bltStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // The default of 0 matches neither STATE_OFF nor STATE_ON, so a broadcast
                    // without the extra is ignored, and so are the TURNING_ON and TURNING_OFF
                    // states.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_OFF) {
                        warnBluetoothDisabled();
                    }
                    if (state == BluetoothAdapter.STATE_ON) {
                        if (bltWarningDialog != null && bltWarningDialog.isShowing()) {
                            bltWarningDialog.dismiss();
                            // Clearing the reference makes the next warning build a fresh dialog.
                            bltWarningDialog = null;
                        }
                    }
                }
            }
        }
    };

    private DialogInterface.OnClickListener btnsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is not cancelable, so apart from Bluetooth turning on, these two buttons
            // are the only way to leave it: positive asks again to enable, negative hands the exit
            // to the callback.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                requireBluetooth();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                notifyExit();
            }
        }
    };

    /**
     * Only one host is set per instance and the other stays null; getContext and requireBluetooth
     * check the Activity first.
     */
    public BluetoothDelegate(Activity activity, BluetoothStateCallback callback) {
        this.mActivity = activity;
        this.mBluetoothStateCallback = callback;
    }

    public BluetoothDelegate(Fragment fragment, BluetoothStateCallback callback) {
        this.mFragment = fragment;
        this.mBluetoothStateCallback = callback;
    }

    /**
     * Returns null when a Fragment host is detached; onStart and onStop then do nothing.
     */
    private Context getContext() {
        if (mActivity != null) return mActivity;
        else if (mFragment != null) return mFragment.getContext();
        else return null;
    }

    @Override
    public void onStart() {
        if (getContext() != null) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registered on every onStart, so onStop must unregister it each time.
            getContext().registerReceiver(bltStateChangedReceiver, filter);

            // The return value is only logged; what matters is that the disabled case shows the
            // warning dialog.
            boolean isBltEnabled = checkBluetoothEnabled();
            if (isBltEnabled) {
                Log.i(TAG, "onStart: bluetooth has been enabled.");
            } else {
                Log.i(TAG, "onStart: bluetooth has been disabled.");
            }
        }
    }

    @Override
    public void onStop() {
        if (getContext() != null) {
            if (bltWarningDialog != null && bltWarningDialog.isShowing()) {
                bltWarningDialog.dismiss();
            }
            // This must run only after onStart has registered the receiver, because Android throws
            // IllegalArgumentException when unregistering a receiver it does not know.
            getContext().unregisterReceiver(bltStateChangedReceiver);
        }
    }

    private boolean checkBluetoothEnabled() {
        // When Bluetooth is off, the user gets both the toast from isBluetoothEnabled and the
        // warning dialog.
        if (isBluetoothEnabled()) {
            return true;
        } else {
            warnBluetoothDisabled();
            return false;
        }
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, and it is treated the same as
        // disabled.
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(getContext(), R.string.all_msg_ble_off, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void requireBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (mActivity != null) {
            // The result goes to the host's own onActivityResult, which has to pass it on to this
            // delegate.
            mActivity.startActivityForResult(intent, REQUEST_CODE_ENABLE_BLE);
        } else if (mFragment != null) {
            mFragment.startActivityForResult(intent, REQUEST_CODE_ENABLE_BLE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so a host can forward all of its results here.
        if (requestCode == REQUEST_CODE_ENABLE_BLE) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getContext(), R.string.all_msg_ble_on, Toast.LENGTH_SHORT).show();
                notifyBluetoothStateChanged(true);
            } else {
                notifyBluetoothStateChanged(false);
                // Declining shows the warning again, so the user keeps returning to it until they
                // enable Bluetooth or choose exit.
                warnBluetoothDisabled();
            }
        }
    }

    private void warnBluetoothDisabled() {
        if (bltWarningDialog != null && !bltWarningDialog.isShowing()) {
            bltWarningDialog.show();
        } else {
            // The dialog uses the same message string as the toast in isBluetoothEnabled.
            bltWarningDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.dialog_title_alert)
                    .setMessage(R.string.all_msg_ble_off)
                    .setPositiveButton(R.string.btn_open, btnsListener)
                    .setNegativeButton(R.string.btn_exit, btnsListener)
                    .setCancelable(false)
                    .create();
            bltWarningDialog.show();
        }
    }

    private void notifyBluetoothStateChanged(boolean state) {
        if (mBluetoothStateCallback != null) {
            mBluetoothStateCallback.onBluetoothStateChanged(state);
        }
    }

    private void notifyExit() {
        if (mBluetoothStateCallback != null) {
            mBluetoothStateCallback.onExitWhenBleDisabled();
        }
    }

    public interface BluetoothStateCallback {
        void onBluetoothStateChanged(boolean enabled);
        void onExitWhenBleDisabled();
    }
}
