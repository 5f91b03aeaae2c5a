/*
 * Drives a firmware update for a connected wearable from download to completion, showing each
 * stage in a status label and a round progress bar. onViewCreated reads the bundle arguments,
 * builds a DfuManager and starts a watchdog timer; onResume then either reuses a file already
 * stored in the app's firmware folder or downloads one. A finished download leads to
 * readyToOpenDFU, whose delegate callbacks put the device into DFU mode, scan for the DFU target
 * and finally call onUpload, after which the DFU library's progress listener reports the transfer.
 * Progress callbacks refresh intervalTime, which the timer checks before offering an app restart,
 * and completion stops the timer, clears the upgrade flags and pops back to the root screen.
 */
package com.zaltator.app.fragments.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.SplashActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.app.widgets.RoundProgressBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.dfu.DfuManager;
import com.zaltator.protocol.dfu.IDfuManagerDelegate;
import com.zaltator.protocol.dfu.NotificationActivity;
import com.zaltator.protocol.manager.DownloadManager;
import com.boAt.wearables.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FirmwareUpgradeFragment extends BaseFragment {
    private static final String TAG = FirmwareUpgradeFragment.class.getSimpleName();

    /**
     * Tags passed to updateUpLoadBtnState to choose which status text is shown; any other value
     * leaves both labels unchanged.
     */
    private static final int UPLOAD_BTN_TAG_OPEN_DFU = 0;
    private static final int UPLOAD_BTN_TAG_SCAN_DFUTARG = 1;
    private static final int UPLOAD_BTN_TAG_UPLOAD = 2;

    /**
     * Bundle keys; of these only EXTRA_FILE_NAME, EXTRA_FM_VERSION, EXTRA_UPDATE_URL and
     * EXTRA_DEVICE_MODEL are read in this class, all by updateUpgradeInfos.
     */
    public static final String EXTRA_FM_VERSION  = "Version";
    public static final String EXTRA_FILE_NAME   = "FileName";
    public static final String EXTRA_UPDATE_URL  = "UpdateUrl";
    public static final String EXTRA_UPDATE_CONTENT  = "UpdateContent";
    public static final String EXTRA_UPDATE_DATE = "UpdateDate";
    public static final String EXTRA_DEVICE_NAME = "DeviceNmae";
    public static final String EXTRA_MAC_ADDRESS = "MacAddress";
    public static final String EXTRA_DEVICE_MODEL = "DeviceModel";

    private RoundProgressBar progressBar;
    /**
     * True until the first upgrade path starts; onDownloadFile and the stored-file branch of
     * onResume set it false, so later resumes start neither a second download nor a second upload.
     */
    private boolean isDone = true;//下载>>升级

    private DfuManager dfuManager;
    private DownloadManager downloadManager;

    private String firmwareName;
    private String fileHttpUrl;

    private String newFMFilePath;

    /**
     * Optional device handed in through setToUpgradeDfuTarg; when set, readyToOpenDFU gives it to
     * the DfuManager instead of asking the device to open DFU mode.
     */
    private BluetoothDevice mToUpgradeDfuTarg = null;
    private String dfuTargetName; //DFU的广播名
    /**
     * Epoch milliseconds of the last download progress, scanner state or DFU upload progress; the
     * watchdog task measures inactivity from this value.
     */
    private long intervalTime;
    private String mModel;

    private TextView mTextView;
    private Timer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_s_firmware_upgrade;
    }

    /**
     * 在跳转之前赋值
     * @param targ
     */
    public void setToUpgradeDfuTarg(BluetoothDevice targ, String dfuTarg, String model) {
        // Must run before the view is created, because initialize reads dfuTargetName during
        // onViewCreated; the model stored here is overwritten by updateUpgradeInfos whenever the
        // fragment has arguments.
        mToUpgradeDfuTarg = targ;
        dfuTargetName = dfuTarg;
        mModel = model;
    }


    /**
     * Copies file name, download URL and device model out of the arguments; with no arguments the
     * fields keep their earlier values, including a model set by setToUpgradeDfuTarg.
     */
    private void updateUpgradeInfos() {
        Bundle arguments = getArguments();
        if (arguments == null) return;

        firmwareName = arguments.getString(EXTRA_FILE_NAME);
        arguments.getString(EXTRA_FM_VERSION);
        fileHttpUrl = arguments.getString(EXTRA_UPDATE_URL);
        mModel = arguments.getString(EXTRA_DEVICE_MODEL);
    }

    /**
     * Marks an upgrade as running both in memory and in persisted preferences, then creates the
     * DfuManager from an advertising name and a model name. The first branch applies when no
     * target name was supplied but the connected device reports a name and MAC: BHFilterManager
     * derives the name and the model becomes "DFU_" plus mModel, so model "X1" gives "DFU_X1". The
     * second branch uses the supplied name and needs a non-null mModel; a model already containing
     * "DFU_" is passed as an empty string rather than prefixed again.
     */
    private void initialize() {
        BHDataManager.isFirmwareUpgrade = true;
        UserDefaults.setFirmwareUpgrade(true, getContext());
        String deviceName = getDataManager().deviceInfoExtension.getDeviceName();
        String macAddress = getDataManager().deviceInfoExtension.getMacAddress();
        if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(macAddress) && TextUtils.isEmpty(dfuTargetName)) {
            //初始化DfuManager必须明确Dfu的广播名
            mTextView.setText(deviceName);
            String dfuTargetName = BHFilterManager.getInstance().getDfuTargetName(deviceName, macAddress);
            String dfuModelName = "DFU" + "_" + mModel;
            dfuManager = DfuManager.create(dfuTargetName, dfuManagerDelegate, dfuModelName);
        } else if (dfuTargetName != null) {
            mTextView.setText(dfuTargetName);
            if(mModel.contains("DFU_")) {
                dfuManager = DfuManager.create(dfuTargetName, dfuManagerDelegate, "");
            } else {
                String dfuModelName = "DFU"+"_"+mModel;
                dfuManager = DfuManager.create(dfuTargetName, dfuManagerDelegate, dfuModelName);
            }
        }
        Log.d(TAG, "initialize: dfuTargetName = " + dfuTargetName);
    }

    /**
     * Downloads fileHttpUrl into the app's private firmware folder under firmwareName, creating
     * the DownloadManager on first use; results return through downloadDelegate. With an empty URL
     * nothing happens and isDone keeps its value.
     */
    private void onDownloadFile() {
        if (TextUtils.isEmpty(fileHttpUrl)) {
            Log.d(TAG, "The fileHttpUrl is empty.");
            return;
        }

        if (downloadManager == null) downloadManager = DownloadManager.create(downloadDelegate);
        isDone = false;
        // onResume lists this same folder, so both paths must stay identical for a stored file to
        // be found.
        String filePath = requireActivity().getFilesDir() + "/firmware/";
        downloadManager.downloadFile(fileHttpUrl, filePath, firmwareName);
    }


    /**
     * Sets the status label, and for the scan and upload tags also the progress bar text; the
     * open-DFU tag leaves the bar text as it was.
     */
    private void updateUpLoadBtnState(boolean enable, int btnTag) {
        if (btnTag == UPLOAD_BTN_TAG_OPEN_DFU) {
            mTextView.setText(R.string.dfu_btn_OpenDfu);
        } else if (btnTag == UPLOAD_BTN_TAG_SCAN_DFUTARG) {
            mTextView.setText(R.string.dfu_btn_ScanDfu);
            progressBar.setTextContent(getString(R.string.dfu_btn_ScanDfu));
        } else  if (btnTag == UPLOAD_BTN_TAG_UPLOAD) {
            mTextView.setText(R.string.dfu_btn_Upload);
            progressBar.setTextContent(getString(R.string.dfu_btn_Upload));
        }
    }

    /*
     * #################################################################
     * #################################################################
     * Fragment LifeCircle
     * #################################################################
     * #################################################################
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = findViewById(R.id.firmware_upgrade);
        mTextView = findViewById(R.id.upgrade_state);
        mTextView.setVisibility(View.VISIBLE);
        // Starts the inactivity clock at view creation, so the first watchdog checks compare
        // against this moment.
        intervalTime = System.currentTimeMillis();
        timer = new Timer();
        // On first creation the field initializer already supplies a task; after onDestroyView has
        // cancelled and cleared it, a new one is built here, since a cancelled TimerTask cannot be
        // scheduled again.
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    if ((System.currentTimeMillis() - intervalTime) > 60000) {
                        runOnUiThread(FirmwareUpgradeFragment.this::restart);
                    }
                }
            };
        }
        // Checks every 20 seconds, the first one 20 seconds in; with no progress at all the gap
        // first exceeds 60000 ms around the third or fourth check, 60 to 80 seconds after the view
        // appears, and each later check that still finds it stale posts the dialog again.
        timer.scheduleAtFixedRate(task, 20 * 1000, 20 * 1000);

        // Arguments must be read before initialize, because the model name built there comes from
        // mModel.
        updateUpgradeInfos(); //获取升级前的信息
        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_OPEN_DFU);
        initialize();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so DFU progress reaches the views only while the
        // fragment is resumed.
        DfuServiceListenerHelper.registerProgressListener(getActivity(), mDfuProgressListener);

        // Runs only while isDone is still true. When the supplied target name starts with "DFU",
        // the first file already in the firmware folder is uploaded without downloading; otherwise
        // a fresh download starts. An empty folder makes getFilesAllName start the download itself
        // and return null, so readyToOpenDFU is skipped.
        if (isDone) {
            if (!TextUtils.isEmpty(dfuTargetName) && dfuTargetName.startsWith("DFU")) {//没有下载文件＞全量升级
                String filePath = requireActivity().getFilesDir() + "/firmware/";
                newFMFilePath = getFilesAllName(filePath);
                if (!TextUtils.isEmpty(newFMFilePath)) readyToOpenDFU();
                isDone = false;
            } else {
                onDownloadFile();
            }
        }
    }

    /**
     * 获取文件完整名字(文件名+后缀)
     */
    public String getFilesAllName(String path) {
        // Returns the absolute path of the first entry listFiles reports, an order File does not
        // guarantee. A missing or empty folder yields null and, as a side effect, starts
        // onDownloadFile.
        File file=new File(path);
        File[] files=file.listFiles();
        if (files == null || files.length == 0){
            Log.e("error", "空目录");
            onDownloadFile();
            return null;
        }
        return files[0].getAbsolutePath();
    }


    @Override
    public void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(getActivity(), mDfuProgressListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the watchdog with the view so restart cannot run against a destroyed view; both
        // fields are cleared so onViewCreated can schedule afresh.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside taps; confirming launches
     * SplashActivity and then ends the whole process with System.exit, so the launch request is
     * issued before the process stops.
     */
    private void restart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setMessage(R.string.firmware_upgrade_error_hint);
        builder.setPositiveButton(R.string.camera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(getContext(), SplashActivity.class));
                System.exit(0);
            }
        });
        builder.create().show();
    }

    /*
     * #################################################################
     * #################################################################
     * Update Manager
     * #################################################################
     * #################################################################
     */
    // Shows the restart dialog when no download progress, scan state or upload progress arrived for a minute
    private TimerTask task = new TimerTask() {
        // Runs on the Timer's background thread, so the dialog is posted to the UI thread.
        @Override
        public void run() {
            if ((System.currentTimeMillis() - intervalTime) > 60000) {
                runOnUiThread(FirmwareUpgradeFragment.this::restart);
            }
        }
    };

    /*
     * #################################################################
     * #################################################################
     * Delegates
     * #################################################################
     * #################################################################
     */
    private IDfuManagerDelegate dfuManagerDelegate = new IDfuManagerDelegate() {
        // Reports the attempt to put the device into DFU mode, handled on the UI thread. Code 1
        // moves on to scanning for the DFU target, codes 5 and 6 show a toast and reset the label
        // to the open-DFU text, codes 0 and 4 only update the text, and other codes are ignored.
        // This callback does not refresh intervalTime.
        @Override
        public void onOpenDfuStateChanged(int error) {
            runOnUiThread(() -> {
                switch (error) {
                    case 0:
                        mTextView.setText(R.string.dfu_status_opening);
                        progressBar.setTextContent(getString(R.string.dfu_status_opening));
                        break;
                    case 4:
                        mTextView.setText(R.string.dfu_status_open_failed);
                        progressBar.setTextContent(getString(R.string.dfu_status_open_failed));

                        break;
                    case 1: //成功就去搜Dfu设备
                        runOnUiThread(() -> {
                            mTextView.setText(R.string.dfu_status_open_success);
                            progressBar.setTextContent(getString(R.string.dfu_status_open_success));
                        });
                        // Scan results continue in onScannerStateChanged; this call already runs
                        // on the UI thread inside the outer lambda.
                        dfuManager.searchDfuTarget();
                        break;
                    case 5:  //连接断开,不升级了
                        ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
                        updateUpLoadBtnState( true ,UPLOAD_BTN_TAG_OPEN_DFU);
                        break;
                    case 6:
                        ToastUtils.toast(getContext(), R.string.device_msg_syncing);
                        updateUpLoadBtnState( true ,UPLOAD_BTN_TAG_OPEN_DFU);
                        break;
                }
            });
        }

        @Override
        public void onScannerStateChanged(int error) {
            // Refreshed before the switch, so every scanner report, a timeout included, counts as
            // activity for the watchdog.
            intervalTime = System.currentTimeMillis();
            runOnUiThread(() -> {
                switch (error) {
                    case 0:
                        mTextView.setText(R.string.dfu_status_searching);
                        progressBar.setTextContent(getString(R.string.dfu_status_searching));
                        break;
                    case 3: //搜索DFU广播超时
                        progressBar.setTextContent(getString(R.string.dfu_status_target_not_found));
                        mTextView.setText(R.string.dfu_status_target_not_found);
                        break;
                    case 1://未搜到设备
                        updateUpLoadBtnState( true ,UPLOAD_BTN_TAG_SCAN_DFUTARG);
                        break;
                    //进入最后阶段，更新文件
                    case 2:  //搜到设备（通过过滤）
                        runOnUiThread(() -> {
                            progressBar.setTextContent(getString(R.string.dfu_status_target_found));
                            mTextView.setText(R.string.dfu_status_target_found);
                        });

                        // Finding the target, code 2, is the only path from the scan to the
                        // upload.
                        onUpload();
                        break;
                }
            });

        }
    };

    private DownloadManager.IDownloadDelegate downloadDelegate = new DownloadManager.IDownloadDelegate() {
        // Code 2 carries the saved file path in msg, which must be a String, and immediately
        // starts the DFU steps through readyToOpenDFU; code 3 clears the path and starts no retry.
        // State changes do not refresh intervalTime.
        @Override
        public void onDownloadStateChanged(int error, Object msg) {
            runOnUiThread(() -> {
                switch (error) {
                    case 0:
                        mTextView.setText(R.string.dfu_status_download_start);
                        progressBar.setTextContent(getString(R.string.dfu_status_download_start));
                        progressBar.setProgress(0);
                        break;
                    case 1:
                        mTextView.setText(R.string.dfu_status_downloading);
                        progressBar.setTextContent(getString(R.string.dfu_status_downloading));
                        break;
                    case 2:
                        progressBar.setTextContent(getString(R.string.dfu_status_download_complete));
                        mTextView.setText(R.string.dfu_status_download_complete);
                        newFMFilePath = (String) msg;
                        readyToOpenDFU();
                        Log.d(TAG, "下载完成：" + newFMFilePath);
                        break;
                    case 3:
                        mTextView.setText(R.string.dfu_status_download_failed);
                        progressBar.setTextContent(getString(R.string.dfu_status_download_failed));
                        progressBar.setProgress(0);
                        newFMFilePath = null;
                        break;
                }
            });
        }

        // Each report refreshes the inactivity clock; count drives both the bar value and the
        // formatted progress text.
        @Override
        public void onDownloadProgressChanged(int count, long current, long total) {
            intervalTime = System.currentTimeMillis();
            runOnUiThread(() -> {
                final String updateMsg = getString(R.string.dfu_status_download_progress, count);
                progressBar.setTextContent(getString(R.string.dfu_status_downloading));
                progressBar.setProgress(count);
                mTextView.setText(updateMsg);
            });
        }
    };

    /*
     * #################################################################
     * #################################################################
     *    OTA update part
     * #################################################################
     * #################################################################
     */

    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        // Listener callbacks from the DFU library, delivered only between onResume and onPause.
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.d(TAG, "onDeviceConnecting: deviceAddress = " + deviceAddress);
            mTextView.setText(R.string.dfu_status_connecting);
            progressBar.setTextContent(getString(R.string.dfu_status_connecting));
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            mTextView.setText(R.string.dfu_status_starting);
            progressBar.setTextContent(getString(R.string.dfu_status_starting));
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            mTextView.setText(R.string.dfu_status_switching_to_dfu);
            progressBar.setTextContent(getString(R.string.dfu_status_switching_to_dfu));
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            mTextView.setText(R.string.dfu_status_validating);
            progressBar.setTextContent(getString(R.string.dfu_status_validating));
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            mTextView.setText(R.string.dfu_status_disconnecting);
            progressBar.setTextContent(getString(R.string.dfu_status_disconnecting));
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            mTextView.setText(R.string.dfu_status_aborted);
            progressBar.setTextContent(getString(R.string.dfu_status_aborted));
            FirmwareUpgradeFragment.this.readyToUpload();
            // new Handler() binds to the calling thread's Looper, so this callback must arrive on
            // a thread that has one.
            new Handler().postDelayed(() -> {
                NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
                notificationManager.cancel(283); // notification posted by the DFU service
            }, 200L);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            new Handler().postDelayed(() -> {
                NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
                notificationManager.cancel(283); // notification posted by the DFU service
            }, 200L);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // Stops the watchdog first so the restart dialog cannot appear after success, clears
            // the in-memory and persisted upgrade flags set in initialize, and shows 100 percent;
            // complete runs outside the posted block and only schedules its own delayed work.
            runOnUiThread(() -> {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                task.cancel();
                task = null;
                BHDataManager.isFirmwareUpgrade = false;
                UserDefaults.setFirmwareUpgrade(false, getContext());


                mTextView.setText(R.string.upgrade_done);
                progressBar.setTextContent(getString(R.string.upgrade_done));
                progressBar.setProgress(100);
            });
            FirmwareUpgradeFragment.this.complete();
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // Every percent report resets the inactivity clock, so a slow but moving upload does
            // not trigger the restart dialog.
            intervalTime = System.currentTimeMillis();
            progressBar.setProgress(percent);
            progressBar. setTextContent(getString(R.string.s_underway_upgrade));
            mTextView.setText(getString(R.string.dfu_UploadingPercentage, percent));
        }
    };

    /**
     * With a device supplied through setToUpgradeDfuTarg, only hands it to the DfuManager;
     * otherwise sets the open-DFU label and asks the device to enter DFU mode, whose outcome
     * arrives in onOpenDfuStateChanged.
     */
    private void readyToOpenDFU() {
        if (mToUpgradeDfuTarg != null) {
            dfuManager.setDfuTarg(mToUpgradeDfuTarg);
        } else {
            updateUpLoadBtnState( true,UPLOAD_BTN_TAG_OPEN_DFU);
            onOpenDfu();
        }
    }

    private void onOpenDfu() {//升级步骤1：打开DfuService
            dfuManager.attemptOpenDfuMode();
    }

    /**
     * Called when the scan finds the target and again after an abort; it uploads newFMFilePath, so
     * that path must already be set by the download or by onResume. The current activity class is
     * registered with NotificationActivity before the transfer starts.
     */
    public void onUpload() {//升级步骤2：上传文件
        Log.d(TAG, ".onUpload()-->mFilePath = " + newFMFilePath);
        updateUpLoadBtnState( false ,UPLOAD_BTN_TAG_UPLOAD);
        NotificationActivity.setMainActivityClass(mActivity.getClass());
        dfuManager.onUpload(getContext(), newFMFilePath);
    }

    /**
     * Used by onDfuAborted to switch the label to the upload text and resend the same file.
     */
    private void readyToUpload() {
        updateUpLoadBtnState( true, UPLOAD_BTN_TAG_UPLOAD);
        onUpload();
    }

    /**
     * 升级完成
     */
    private void complete() {
        // Waits 400 ms after completion, clears the DFU service's notification, then returns to
        // the root screen through restartApp.
        new Handler().postDelayed(() -> {
            NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
            notificationManager.cancel(283); // notification posted by the DFU service
            restartApp();
        }, 400L);

    }

    /**
     * Does nothing once the fragment is no longer attached to a navigation fragment; otherwise
     * turns auto-connect back on, checks the UART connection and pops the navigation stack to its
     * root.
     */
    private void restartApp() {
        if (isAttachedToNavigationFragment()) {
            BHUartBinder.getInstance().setAutoConnect(true);
            BHUartBinder.getInstance().checkUartConnection(getContext());
            requireNavigationFragment().popToRoot(true);
        }
    }


    /**
     * Returns true for every press and performs no navigation itself.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}
