/*
 * Process-wide singleton that binds to BHUartService and turns each device request into a command
 * holder built by BHCommandsFactory. Each holder is queued through the inherited addCommand under
 * a fixed integer id, and addCommand's result is returned to the caller. Activity lifecycle calls
 * are passed unchanged to UartBinderHelper. When checkUartConnection finds no connection, it reads
 * the remembered device name and MAC address. Depending on S_Tools.is_S_OR_Z, it then either hands
 * the address to S_DataManager or reconnects itself, optionally after a scan, and a successful
 * profile connection is reported to BHDataManager.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BHUartBinder extends UartBinderHelper
{
    /**
     * Created lazily and stays null until the first getInstance call.
     */
    private static BHUartBinder ourInstance;

    public static BHUartBinder getInstance()
    {
        // Created on the first call; every later call returns that same object.
        if (ourInstance == null)
            ourInstance = new BHUartBinder();

        return ourInstance;
    }

    /**
     * Private so that the only way to get an instance is getInstance.
     */
    private BHUartBinder()
    {
    }

    /**
     * The four lifecycle overrides add no behaviour of their own and only delegate to
     * UartBinderHelper.
     */
    @Override
    public void onMainActivityCreated(Context context)
    {
        super.onMainActivityCreated(context);
    }

    @Override
    public void onMainActivityStart(Context context)
    {
        super.onMainActivityStart(context);
    }

    @Override
    public void onMainActivityStop(Context context)
    {
        super.onMainActivityStop(context);
    }

    @Override
    public void onMainActivityDestroy(Context context)
    {
        super.onMainActivityDestroy(context);
    }


    /**
     * 获取当前的UartService类，这里由于采用了继承的方式，而且没有自己的独有实现，所以直接返回BHUartService
     *
     * @return
     */
    @Override
    protected Class<? extends BleProfileService> getBindServiceClazz()
    {
        // The helper binds to this class, so the binder later passed to initializeUartService is
        // expected to be a BHUartLocalBinder.
        return BHUartService.class;
    }

    /**
     * 在Binder绑定Service成功后，进行Service的初始化
     *
     * @param service
     */
    @Override
    protected void initializeUartService(IBinder service)
    {
        // The cast relies on getBindServiceClazz naming BHUartService, whose onBind returns a
        // BHUartLocalBinder; any other binder type would throw ClassCastException here.
        mUartService = ((BHUartService.BHUartLocalBinder) service).getService();
    }

    @Override
    public void checkUartConnection(Context context)
    {
        // The base check runs first, and the reconnect logic below runs only if isConnected still
        // reports false afterwards.
        super.checkUartConnection(context);
        if (!isConnected())
        {
            BHDeviceInfoExtension deviceInfoExtension;
            // In S_OR_Z mode the extension already held by BHDataManager is reused; otherwise a
            // new one is built from the manager's context.
            if (S_Tools.is_S_OR_Z) {
                deviceInfoExtension = BHDataManager.getInstance().deviceInfoExtension;
            }else {
                deviceInfoExtension = BHDeviceInfoExtension.newInstance(BHDataManager.getInstance().mContext);
            }
            // A null extension, an empty address or an empty name each end the check without any
            // connection attempt.
            if (deviceInfoExtension != null)
            {
                String address = deviceInfoExtension.getMacAddress();
                String name = deviceInfoExtension.getDeviceName();
                if (TextUtils.isEmpty(address) || TextUtils.isEmpty(name))
                {
                    Logger.d("没有发现已记录的设备。");
                }
                else
                {
                    Logger.d("发现已记录设备：%s-%s", name, address);
                    BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                    // No reconnect is attempted when there is no default adapter or Bluetooth is
                    // switched off.
                    if (mAdapter != null && mAdapter.isEnabled())
                    {
                        // Outside S_OR_Z mode the connection is delegated to S_DataManager using
                        // only the address; the name serves just for logging.
                        if (!S_Tools.is_S_OR_Z)
                        {
                            S_DataManager.getInstance().connectDev(address);
                        }
                        else
                        {
                            // BootHelper's flag selects a scan-first reconnect. The flag is
                            // cleared right after the scan is started, so later checks connect
                            // directly.
                            if (BootHelper.isNeedsReScanning(context))
                            {
                                Logger.d("reconnect with scanning");

                                reconnectWithScanning(name, address);
                                BootHelper.setNeedsReScanning(context, false);
                            }
                            else
                            {
                                Logger.d("reconnect directly");
                                connect(address);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the connected device's name and address on to BHDataManager.
     */
    @Override
    protected void onProfileConnected(String deviceName, String deviceAddress)
    {
        BHDataManager.getInstance().onConnectDevice(deviceName, deviceAddress);
    }

    /**
     * 先扫描设备，扫描到记录的地址或扫描状态变化且无结果时再连接
     *
     * @param deviceName
     * @param deviceAddress
     */
    private void reconnectWithScanning(String deviceName, final String deviceAddress)
    {
        // The scanner is created with the remembered name and started with 10000L. If a matching
        // address is found, the scan stops and connects at once; if the scan stops without a
        // match, the address is connected anyway. Either way, one connect attempt is made.
        BluetoothScanner.create(deviceName, new IBluetoothScannerDelegate()
        {
            // Per-scan flag shared by both callbacks that records whether the remembered address
            // was seen.
            boolean hasResult = false;

            @Override
            public void onScanStateChanged(BluetoothScanner scanner, int state)
            {
                if (state == BluetoothScanner.STATE_STOPPED && !hasResult)
                {
                    BHUartBinder.this.connect(deviceAddress);
                }
            }

            @Override
            public void onScanResult(BluetoothScanner scanner, ScanResult result)
            {
                // Only an exact, case-sensitive string match of the MAC address counts; results
                // from other devices are ignored.
                if (deviceAddress.equals(result.getDevice().getAddress()))
                {
                    Logger.d("关机扫描到的蓝牙地址" + deviceAddress);
                    // Set before stopScan, so a STATE_STOPPED callback caused by that stop does
                    // not trigger a second connect.
                    hasResult = true;
                    scanner.stopScan();
                    BHUartBinder.this.connect(deviceAddress);
                }
            }
        }).startScan(10000L);
    }


    /************************ 通用Command请求 ***********************/


    /**
     * 读取设备时间
     *
     * @param callback
     * @return
     */
    int readDeviceTime(ICommandCallback callback)
    {
        // Every request method below follows the same pattern: build a holder through
        // BHCommandsFactory, queue it with addCommand under a fixed id, and return addCommand's
        // result. The ids used are 0, 1, 2 and 3, and what each one means is decided inside
        // addCommand.
        int cmdID = 0;
        BHCommandHolder command = BHCommandsFactory.createReadDateCMD(callback);
        return addCommand(cmdID, command);
    }

    /**
     * 设置设备时间
     *
     * @param tempData
     * @param callback
     * @return
     */
    int writeDeviceTime(byte[] tempData, ICommandCallback callback)
    {
        // Every write method in this class uses id 1, while most read methods use 0.
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createWriteDateCMD(tempData, callback);
        return addCommand(cmdId, command);
    }


    /**
     * 写天气信息接口
     *
     * @param tempData
     * @param callback
     * @return
     */
    int writeDeviceWeather(byte[] tempData, ICommandCallback callback)
    {
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createWriteWeatherInfoCMD(tempData, callback);
        return addCommand(cmdId, command);
    }


    /**
     * 写24H天气信息接口
     *
     * @param tempData
     * @param callback
     * @return
     */
    int writeDevice24HourWeather(byte[] tempData, ICommandCallback callback)
    {
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createWriteWeather24HourCMD(tempData, callback);
        return addCommand(cmdId, command);
    }


    /**
     * 写AGPS进入接口
     *
     * @param powerStatus
     * @return
     */
    int writeDeviceAgpsInto(byte powerStatus, ICommandCallback callback)
    {
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createAgpsEnterIntoCMD(powerStatus, callback);
        return addCommand(cmdId, command);
    }

    /**
     * 写AGPS关闭接口
     *
     * @param callback
     * @return
     */
    int writeDeviceAgpsClose(ICommandCallback callback)
    {
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createAgpsCloseCMD(callback);
        return addCommand(cmdId, command);
    }

    /**
     * 读取闹钟信息接口
     *
     * @param callback
     * @return
     */
    int readAlarmsInfo(ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.createReadAlarmCMD(callback);
        return addCommand(cmdId, command);
    }

    /**
     * 带同步检查的闹钟读取
     *
     * @param callback
     * @return
     */
    int readAlarmsInfoWithSyncingCheck(ICommandCallback callback)
    {
        // Builds the same factory command as readAlarmsInfo; only the id differs (3 instead of 0),
        // so any difference in behaviour comes from how addCommand treats id 3.
        int cmdId = 3;
        BHCommandHolder command = BHCommandsFactory.createReadAlarmCMD(callback);
        return addCommand(cmdId, command);
    }

    /**
     * 写闹钟信息接口
     *
     * @param tempData
     * @param callback
     * @return
     */
    int writeAlarmsInfo(byte[] tempData, ICommandCallback callback)
    {
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createWriteAlarmCMD(tempData, callback);
        return addCommand(cmdId, command);
    }


    /**
     * 读取设备信息
     *
     * @param callback
     * @return
     */
    int readDeviceInfo(ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.createReadDeviceInfoCMD(callback);
        return addCommand(cmdId, command);
    }


    /**
     * 读用户信息
     *
     * @param callback
     * @return
     */
    int readUserInfo(ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.createReadUserInfoCMD(callback);
        return addCommand(cmdId, command);

    }

    /**
     * 写用户信息
     *
     * @param userInfo
     * @param callback
     * @return
     */
    int writeUserInfo(byte[] userInfo, ICommandCallback callback)
    {
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createWriteUserInfoCMD(userInfo, callback);
        return addCommand(cmdId, command);
    }

    /**
     * 读喝水信息
     *
     * @param callback
     * @return
     */
    int readDrinkInfo(ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.createReadDrinkInfoCMD(callback);
        return addCommand(cmdId, command);
    }


    /**
     * 写喝水信息
     *
     * @param tempData
     * @param callback
     * @return
     */
    int writeDrikInfo(byte[] tempData, ICommandCallback callback)
    {
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createWriteDrinkInfoCMD(tempData, callback);
        return addCommand(cmdId, command);
    }

    /**
     * 读取设备的记录时间
     *
     * @param callback
     * @return
     */
    int readFlashRecordDate(ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.createReadRecordDateCMD(callback);
        return addCommand(cmdId, command);
    }


    /**
     * 设备同步运动信息： 包括步数、有氧运动、油脂燃烧、卡路里消耗
     * 来自于读取到的记录时间
     *
     * @param callback
     * @return
     */
    int readSportTotalInfo(byte recordId, ICommandCallback callback)
    {
        // recordId is passed to the factory unchanged; the doc above says it comes from the record
        // dates returned by readFlashRecordDate.
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.createReadSportTotalInfoCMD(recordId, callback);
        return addCommand(cmdId, command);
    }

    /**
     * 设备同步步数信息
     *
     * @param recordId
     * @param callback
     * @return
     */
    int readStepsInfo(byte recordId, ICommandCallback callback)
    {
        // The steps, heart rate, sleep and exercise reads share readSportTotalInfo's recordId
        // pattern, each with its own factory command.
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.createReadSportWalkInfoCMD(recordId, callback);
        return addCommand(cmdId, command);
    }

    /**
     * 设备同步心率信息
     *
     * @param recordId
     * @param callback
     * @return
     */
    int readHeartRateInfo(byte recordId, ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.createReadSportHeartInfoCMD(recordId, callback);
        return addCommand(cmdId, command);
    }

    /**
     * 设备同步睡眠信息
     *
     * @param recordId
     * @param callback
     * @return
     */
    int readSleepInfo(byte recordId, ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.createReadSportSleepInfoCMD(recordId, callback);
        return addCommand(cmdId, command);
    }

    /**
     * 设备同步锻炼信息
     *
     * @param recordId
     * @param callback
     * @return
     */
    int readExerciseInfo(byte recordId, ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.createReadExerciseInfoCMD(recordId, callback);
        return addCommand(cmdId, command);
    }

    /**
     * 读取手表的测量信息
     *
     * @param callback
     * @return
     */
    int readInstantMeasureInfo(ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.createInstantMeasureCMD(callback);
        return addCommand(cmdId, command);
    }


    /**
     * Unlike the record reads above, the heart and blood test reads take only a callback and no
     * recordId.
     */
    int readHeartInfo(ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.creatHeartTestCMD(callback);
        return addCommand(cmdId, command);
    }




    int readBlootIndo(ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.creatBlootTestCMD(callback);
        return addCommand(cmdId, command);
    }

    /**
     * 解绑设备
     *
     * @return
     */
    int unbondDevice(ICommandCallback callback)
    {
        // Unbinding is the only request here that is queued with id 2.
        int cmdId = 2;
        BHCommandHolder command = BHCommandsFactory.createUnbondDeviceCMD(callback);
        return addCommand(cmdId, command);
    }

    /**
     * 打开DFU
     *
     * @return
     */
    public int openDFU(ICommandCallback callback)
    {
        int cmdId = 0;
        BHCommandHolder command = BHCommandsFactory.craeteOpenDFUCMD(callback);
        return addCommand(cmdId, command);
    }

    /**
     * 发送 来电通知
     *
     * @return
     */
    public int sendCallNotification(byte[] data, ICommandCallback callback)
    {
        int cmdId = 0;
        // The call type is fixed to the string "ringing" here, whereas BHUartService's broadcast
        // path passes the call type taken from the intent.
        BHCommandHolder command = BHCommandsFactory.createCallingNotifyCMD(data, callback, "ringing");
        return addCommand(cmdId, command);
    }

    /**
     * 发送 短信 通知
     *
     * @return
     */
    public int sendMessageNotification(byte[] data, ICommandCallback callback)
    {
        int cmdId = 0;
        // The message type is fixed at 0 here, whereas BHUartService passes the type read from the
        // intent extra.
        BHCommandHolder command = BHCommandsFactory.createMessageNotifyCMD(data, callback, 0);
        return addCommand(cmdId, command);
    }

    /**
     * 打开GPS
     *
     * @return
     */
    public int openGps()
    {
        // The GPS, find-device and factory-restore requests build commands without a callback, so
        // the caller gets only addCommand's return value.
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createOpenGpsCmd();
        return addCommand(cmdId, command);
    }

    /**
     * 停止GPS
     *
     * @return
     */
    public int stopGps()
    {
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createStopGpsCmd();
        return addCommand(cmdId, command);
    }

    /**
     * 查找设备
     *
     * @return
     */
    public int findDevice()
    {
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createFindDeviceCmd();
        return addCommand(cmdId, command);
    }

    /**
     * 发送拍照命令
     *
     * @return
     */
    public int sendPhotograph(ICommandCallback callback, boolean enable)
    {
        int cmdId = 0;
        // enable is forwarded to the factory unchanged, and the command is queued under id 0.
        BHCommandHolder command = BHCommandsFactory.createPhotographCMD(callback, enable);
        return addCommand(cmdId, command);
    }

    /**
     * 还原出厂设置
     *
     * @return
     */
    public int sendRestoreFactory()
    {
        int cmdId = 1;
        BHCommandHolder command = BHCommandsFactory.createResroreFactoryCMD();
        return addCommand(cmdId, command);
    }


}
