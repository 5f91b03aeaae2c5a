/*
 * Starts firmware and app update checks on background threads and routes the results to one stored
 * delegate per kind. Each check method saves its delegate and runs NetUrlConnection.checkAppUpdate
 * on a new thread with checkHandler. It then calls onChecking on the caller's thread. checkHandler
 * picks firmware or app by arg1, picks the outcome by what, and calls the matching delegate
 * method. A new check of the same kind replaces the stored delegate, so a result still pending
 * from an earlier check goes to the newest one.
 */
package com.zaltator.protocol.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.data.BHUpgrateInfo;
import com.zaltator.protocol.features.update.FmUpdateData;
import com.zaltator.protocol.util.StringUtils;

public class VersionCheckHelper {

    private static final String TAG = "VersionCheckHelper";
    /**
     * Format template filled with the device id and error code 1, and requested when a firmware
     * check fails.
     */
    private static final String UPGRADE_ERRO =
            "http://ota.example/ota/ctupgrade/success.php?did=%s&err=%d";

    /**
     * mac is set only by the mac overload of checkingFMUpgrade, and deviceType only by the other
     * two check methods. Each keeps its last value, or null if never set.
     */
    private String mac;
    private String deviceType;

    private static VersionCheckHelper ourInstance;

    /**
     * Created lazily on the first call. The thread that makes this call also fixes the Looper that
     * checkHandler uses.
     */
    public static VersionCheckHelper getInstance() {
        if (null == ourInstance) {
            ourInstance = new VersionCheckHelper();
        }

        return ourInstance;
    }

    private IVersionCheckDelegate mFMCheckDelegate = null;
    private IVersionCheckDelegate mAppCheckDelegate = null;

    private VersionCheckHelper() {
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the helper. So the first
     * getInstance call must happen on a thread with a Looper, and every delegate callback below
     * runs on that thread.
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case NetUrlConnection.CHECK_CODE_FIRMWARE:
                    // 服务器获取固件的版本信息
                    if (msg.what == NetUrlConnection.HTTP_GET_FAIL) {
                        Log.w(TAG, "FirmWare版本检测失败");
                        // Before reporting, the failure is sent to the error URL with mac. This
                        // request blocks the handler's thread, and its result is ignored.
                        String url = StringUtils.format(UPGRADE_ERRO,mac,1);
                        NetUrlConnection.readJsonWithHttpUrl(url);
                        if (mFMCheckDelegate != null) {
                            // The errorCode passed on is the what value, so it is always
                            // HTTP_GET_FAIL here.
                            mFMCheckDelegate.onFailed(msg.what);
                        }
                    } else if (msg.what == NetUrlConnection.HTTP_GET_SUCCESS) {
                        Log.i(TAG, "FirmWare版本检测成功");
                        FmUpdateData fmUpdateData = (FmUpdateData) msg.obj;
                        if (mFMCheckDelegate != null) {
                            // The requestCode given to onResult is arg1, i.e. CHECK_CODE_FIRMWARE.
                            mFMCheckDelegate.onResult(msg.arg1, fmUpdateData);
                        }
                    } else if (msg.what == NetUrlConnection.HTTP_GET_NOT_NEW_VERSION) {
                        Log.w(TAG, "FirmWare版本检测成功没有新版本");
                        if (mFMCheckDelegate != null) {
                            mFMCheckDelegate.onResultNotFound();
                        }
                    }

                    break;
                // App messages arrive only as HTTP_GET_FAIL or HTTP_GET_SUCCESS, since the app
                // branch of NetUrlConnection.checkAppUpdate never sends HTTP_GET_NOT_NEW_VERSION.
                case NetUrlConnection.CHECK_CODE_App:
                    // app 版本信息
                    if (msg.what == NetUrlConnection.HTTP_GET_FAIL) {
                        Log.w(TAG, "App版本检测失败");
                        if (mAppCheckDelegate != null) {
                            mAppCheckDelegate.onFailed(msg.what);
                        }
                    } else if (msg.what == NetUrlConnection.HTTP_GET_SUCCESS) {
                        Log.i(TAG, "App版本检测成功");
                        BHUpgrateInfo upgrateInfo = (BHUpgrateInfo) msg.obj;
                        BHUpgrateInfo.BHUpgradeItem upgradeItem = null;
                        if (upgrateInfo != null ) {
                            // Only the first UpgradeTable entry is used. A null info, a null table
                            // or an empty table leads to onResultNotFound instead of onResult.
                            if (upgrateInfo.UpgradeTable != null && !upgrateInfo.UpgradeTable.isEmpty()) {
                                upgradeItem = upgrateInfo.UpgradeTable.get(0);
                            }
                        }

                        if (mAppCheckDelegate != null) {
                            if (upgradeItem == null) {
                                Logger.w("检测新版本App：没有发现upgradeItem！device responseType  = %s", deviceType);
                                mAppCheckDelegate.onResultNotFound();
                            } else {
                                mAppCheckDelegate.onResult(msg.arg1, upgradeItem);
                            }
                        }
                    }
                    break;
            }
            // Returning true marks the message as handled. Messages with an unknown arg1 are also
            // marked handled and otherwise ignored.
            return true;
        }
    });

    /**
     * Unlike the deviceType overload, this one records mac, which the failure path uses to build
     * the error URL.
     */
    public void checkingFMUpgrade(final String url, IVersionCheckDelegate dele, String mac) {
        this.mac = mac;
        setFMCheckDelegate(dele);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUrlConnection.checkAppUpdate(NetUrlConnection.CHECK_CODE_FIRMWARE,
                        url,
                        checkHandler,
                        "firmware");
            }
        }).start();

        // 开始检测
        if (null != mFMCheckDelegate) {
            mFMCheckDelegate.onChecking();
        }
    }

    /**
     * 检测固件升级信息
     * @param url
     * @param deviceType
     * @param dele
     */
    public void checkingFMUpgrade(final String url, String deviceType, IVersionCheckDelegate dele) {
        this.deviceType = deviceType;
        setFMCheckDelegate(dele);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUrlConnection.checkAppUpdate(NetUrlConnection.CHECK_CODE_FIRMWARE,
                        url,
                        checkHandler,
                        "firmware");
            }
        }).start();

        // 开始检测
        if (null != mFMCheckDelegate) {
            mFMCheckDelegate.onChecking();
        }
    }

    /**
     * 检测App升级信息
     * @param url
     * @param deviceType
     * @param dele
     */
    public void checkAppUpdate(final String url, String deviceType, IVersionCheckDelegate dele) {
        this.deviceType = deviceType;
        setAppCheckDelegate(dele);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUrlConnection.checkAppUpdate(NetUrlConnection.CHECK_CODE_App,
                        url,
                        checkHandler,
                        "app");
            }
        }).start();

        // 开始检测
        if (null != mAppCheckDelegate) {
            mAppCheckDelegate.onChecking();
        }
    }

    private void setFMCheckDelegate(IVersionCheckDelegate dele) {
        mFMCheckDelegate = dele;
    }

    private void setAppCheckDelegate(IVersionCheckDelegate dele) {
        mAppCheckDelegate = dele;
    }

    /**
     * 检测升级回调
     */
    public interface IVersionCheckDelegate {
        /**
         * 开始检测
         */
        void onChecking();

        /**
         * 检测成功
         *
         * @param requestCode request code
         * @param result      result
         */
        void onResult(int requestCode, Object result);

        /**
         * 检测成功，但没有找到升级信息
         */
        void onResultNotFound();

        /**
         * 检测失败
         *
         * @param errorCode error code
         */
        void onFailed(int errorCode);
    }

}
