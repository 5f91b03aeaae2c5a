/*
 * Sends the user from the device and search screens into FirmwareUpgradeFragment, either after a
 * firmware-list check or directly for a band already in DFU mode. checkNewVersionAndUpgrade asks
 * VersionCheckHelper and moves every callback onto the UI thread, showing a progress dialog while
 * checking and dismissing it on each outcome. When a newer item is found, startUpgrade saves its
 * file name to UserDefaults and pushes the fragment with the item's details. A DFU target set by
 * upgradeDfuTarg is shared state that the next startUpgrade uses once and then clears. goToUpgrade
 * does not use that state and pushes the fragment for a local file.
 */
package com.zaltator.app.fragments.device;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.features.update.FmUpdateData;
import com.zaltator.protocol.manager.VersionCheckHelper;
import com.boAt.wearables.R;

/**
 * Starts firmware upgrades from the device and search screens: looks the band's model up in the
 * firmware list (ProductConfig.HTTP_URL_FIRMWARE_UPGRADE) and, when a newer firmware is listed,
 * opens FirmwareUpgradeFragment for it; or hands a band already in DFU mode and an already
 * downloaded firmware straight to FirmwareUpgradeFragment.
 */
public class FmUpgradeManager {

    /** UserDefaults key of the firmware file picked for the upgrade (read by SearchFragment). */
    public static final String KEY_FIRMWARE_NAME = "FIRMWARE_UPGRADE_FIRMWARE_NAME";

    /**
     * Hosting fragment, used for UI-thread posting, dialogs, toasts, context and navigation; the
     * callbacks call requireContext and requireNavigationFragment on it, so it needs to be
     * attached when they arrive.
     */
    private final BaseFragment mFragment;
    /**
     * Set only by upgradeDfuTarg and reset to null by startUpgrade after one use; goToUpgrade
     * neither reads nor clears it.
     */
    private BluetoothDevice mDfuTarget;
    private String mDfuTargetName;

    public FmUpgradeManager(BaseFragment fragment) {
        mFragment = fragment;
    }

    /**
     * A band found already advertising in DFU mode: the next upgrade started by
     * checkNewVersionAndUpgrade goes to it.
     */
    public void upgradeDfuTarg(BluetoothDevice device, String deviceName) {
        // A later call replaces an earlier target that has not been used yet.
        mDfuTarget = device;
        mDfuTargetName = deviceName;
    }

    /** Checks the firmware list for model above version and opens the upgrade when there is one. */
    public void checkNewVersionAndUpgrade(String model, final int version, final String mac) {
        // Trimmed so spaces around the reported model do not stop findUpgrade from matching; a
        // null model is passed on as null.
        final String deviceModel = model == null ? null : model.trim();
        // The mac is passed as the last argument; because each callback may run on whatever thread
        // the helper uses, every UI step goes through runOnUiThread.
        VersionCheckHelper.getInstance().checkingFMUpgrade(ProductConfig.HTTP_URL_FIRMWARE_UPGRADE,
                new VersionCheckHelper.IVersionCheckDelegate() {
                    @Override
                    public void onChecking() {
                        mFragment.runOnUiThread(() -> mFragment.showProgressWithMessage(R.string.device_upgrade_checking));
                    }

                    @Override
                    public void onResult(int requestCode, Object result) {
                        // A result that is not FmUpdateData leaves item null, which is then
                        // reported like "already newest".
                        FmUpdateData.FmUpdateItem item = null;
                        if (result instanceof FmUpdateData) {
                            item = ((FmUpdateData) result).findUpgrade(deviceModel, version);
                        }
                        // Final copy so the lambda below can capture it.
                        final FmUpdateData.FmUpdateItem upgrade = item;
                        mFragment.runOnUiThread(() -> {
                            // Each of the three outcomes dismisses the dialog opened in
                            // onChecking, so a new outcome must do the same or the dialog stays
                            // up.
                            mFragment.dismissProgressDialog();
                            if (upgrade == null) {
                                ToastUtils.toast(mFragment.getContext(), R.string.device_upgrade_newest);
                            } else {
                                startUpgrade(upgrade, deviceModel, mac);
                            }
                        });
                    }

                    @Override
                    public void onResultNotFound() {
                        // A missing entry in the list is shown to the user the same way as having
                        // the newest version.
                        mFragment.runOnUiThread(() -> {
                            mFragment.dismissProgressDialog();
                            ToastUtils.toast(mFragment.getContext(), R.string.device_upgrade_newest);
                        });
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // errorCode is not used; every failure gives the same generic message.
                        mFragment.runOnUiThread(() -> {
                            mFragment.dismissProgressDialog();
                            ToastUtils.toast(mFragment.getContext(), R.string.device_msg_operation_failed);
                        });
                    }
                }, mac);
    }

    /** Upgrades the band advertising as deviceName in DFU mode with the downloaded firmwareName. */
    public void goToUpgrade(String firmwareName, String deviceName, BluetoothDevice device) {
        // Unlike startUpgrade, no version, URL, content or date is set, and deviceName is given as
        // both the name and the model; device must be non-null because its address is read.
        Bundle arguments = new Bundle();
        arguments.putString(FirmwareUpgradeFragment.EXTRA_FILE_NAME, firmwareName);
        arguments.putString(FirmwareUpgradeFragment.EXTRA_DEVICE_NAME, deviceName);
        arguments.putString(FirmwareUpgradeFragment.EXTRA_MAC_ADDRESS, device.getAddress());
        arguments.putString(FirmwareUpgradeFragment.EXTRA_DEVICE_MODEL, deviceName);

        FirmwareUpgradeFragment fragment = new FirmwareUpgradeFragment();
        fragment.setArguments(arguments);
        // The DFU device and its name go to the fragment, with deviceName also passed as the
        // model.
        fragment.setToUpgradeDfuTarg(device, deviceName, deviceName);
        mFragment.requireNavigationFragment().pushFragment(fragment, true);
    }

    private void startUpgrade(FmUpdateData.FmUpdateItem upgrade, String model, String mac) {
        // The chosen file name is saved before the fragment is pushed.
        UserDefaults.put(KEY_FIRMWARE_NAME, upgrade.fileName, mFragment.requireContext());

        BHDeviceInfoExtension deviceInfo = BHDataManager.getInstance().deviceInfoExtension;
        // Name preference: the DFU target's name, otherwise the connected band's name; it stays
        // null or empty when neither is available.
        String deviceName = mDfuTargetName;
        if (TextUtils.isEmpty(deviceName) && deviceInfo != null) {
            deviceName = deviceInfo.getDeviceName();
        }

        Bundle arguments = new Bundle();
        // The version travels as a string, e.g. 105 becomes "105".
        arguments.putString(FirmwareUpgradeFragment.EXTRA_FM_VERSION, Integer.toString(upgrade.version));
        arguments.putString(FirmwareUpgradeFragment.EXTRA_FILE_NAME, upgrade.fileName);
        arguments.putString(FirmwareUpgradeFragment.EXTRA_UPDATE_URL, upgrade.url);
        arguments.putString(FirmwareUpgradeFragment.EXTRA_UPDATE_CONTENT, upgrade.content);
        arguments.putString(FirmwareUpgradeFragment.EXTRA_UPDATE_DATE, upgrade.date);
        arguments.putString(FirmwareUpgradeFragment.EXTRA_DEVICE_NAME, deviceName);
        arguments.putString(FirmwareUpgradeFragment.EXTRA_MAC_ADDRESS, mac);
        arguments.putString(FirmwareUpgradeFragment.EXTRA_DEVICE_MODEL, model);

        FirmwareUpgradeFragment fragment = new FirmwareUpgradeFragment();
        fragment.setArguments(arguments);
        // The DFU target is used once: clearing it makes a later check upgrade the connected band
        // instead.
        if (mDfuTarget != null) {
            fragment.setToUpgradeDfuTarg(mDfuTarget, mDfuTargetName, model);
            mDfuTarget = null;
            mDfuTargetName = null;
        }
        mFragment.requireNavigationFragment().pushFragment(fragment, true);
    }
}
