/*
 * Binds an activity to a BLE profile service whose class a subclass supplies, and passes each
 * connection state change to didSetKVO under VARNAME_CONNECTIONSTATE for registered JKVObservers.
 * The host activity calls onMainActivityCreated, onMainActivityStart and onMainActivityDestroy in
 * that lifecycle order: the first registers a local broadcast receiver, the second starts or binds
 * the service and adds an SDK listener, and the last unregisters and unbinds. State arrives from
 * two sources, the service's local broadcasts and the BleFactory K6 proxy's connect-state
 * callback. Both go through updateUartConnectionState, where S_Tools.is_S_OR_Z decides whether the
 * given state or the SDK-reported one is published. While mUartService is null, connect,
 * disconnect and command calls do nothing or report failure.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ce.com.cenewbluesdk.entity.k6.K6_CESyncTime;
import ce.com.cenewbluesdk.proxy.BleFactory;
import ce.com.cenewbluesdk.proxy.K6BleDataResult;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.zaltator.protocol.s.setting.ReceiveSettingData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.TimeZone;

import org.litepal.LitePal;

/**
 * 描述：管理BHUartService资源
 * <p>
 * 例如初始化 UartService，添加Service事件监听、发送命令、广播接收等
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class UartBinderHelper extends JKVObservable {
    // Key under which connection state values are handed to didSetKVO and under which
    // observeConnectionState registers observers.
    public static final String VARNAME_CONNECTIONSTATE = "VARNAME_CONNECTIONSTATE";

    // State codes held in mUartConnectionState and published to observers; ERROR (23) is set only
    // by the connection-error broadcast.
    public static final int UART_PROFILE_CONNECTED = 20  ;
    public static final int UART_PROFILE_DISCONNECTED = 21  ;
    public static final int UART_PROFILE_CONNECTING = 22  ;
    public static final int UART_PROFILE_ERROR = 23  ;

    /** 蓝牙传输服务 */
    BleProfileService mUartService;

    /** UART 服务连接状态 */
    @BHUartConnectionState
    private int mUartConnectionState = UART_PROFILE_DISCONNECTED;

    // Source-retention marker for ints holding the UART_PROFILE_* codes; it has no members and is
    // not kept in class files.
    @Retention(RetentionPolicy.SOURCE)
    @interface BHUartConnectionState {
    }

    /**
     * 注册广播接收事件,(需要在onCreate调用)
     *
     * @param context
     */
    public void onMainActivityCreated(Context context) {
        // The receiver hears only intents sent through LocalBroadcastManager that match the filter
        // from BleProfileService, and onMainActivityDestroy must unregister it.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(mUartStateReceiver, BleProfileService.getUartIntentFilter());
    }

    /**
     * 绑定BLE服务,(需要在onStart调用)
     *
     * @param context
     */
    public void onMainActivityStart(Context context) {
        // When a service reference already exists, its state is re-read directly instead of
        // binding a second time.
        if (isBondToUartService()) {
            checkUartConnection(context);
        } else {
            //没有绑定服务，开启并绑定
            bindUartService(context);
        }
        // Adds the SDK connect-state listener; this runs on every start, whether or not the
        // service was already bound.
        getRcvConnectState();
    }

    /**
     * (可选需要override)
     *
     * @param context
     */
    public void onMainActivityStop(Context context) {

    }

    /**
     * 反绑定BLE服务,(需要在onDestroy调用)
     *
     * @param context
     */
    public void onMainActivityDestroy(Context context) {
        // Failures while unregistering or unbinding are caught and printed, so teardown does not
        // throw.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mUartStateReceiver);
            if (isBondToUartService()) {
                context.unbindService(mServiceConnection);
                // Clearing the reference turns later connect, disconnect and addCommand calls into
                // no-ops.
                mUartService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 是否绑定到UartService */
    private boolean isBondToUartService() {
        // Binding is inferred only from the reference, which the subclass sets in
        // initializeUartService and which is cleared on disconnect or destroy.
        return mUartService != null;
    }


    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.e("与 UartService 服务断开：%s", name.getShortClassName());
            // Only the reference is cleared; no new connection state is published from here.
            mUartService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d("与 UartService 服务已绑定：%s", name.getShortClassName());
            // The subclass must assign mUartService here, because the next line dereferences it.
            initializeUartService(service);
            checkUartConnection(mUartService.getApplicationContext());
        }
    };

    /**
     * 启动并绑定服务
     *
     * @param context
     */
    private void bindUartService(final Context context) {
        // The service name comes from the subclass-chosen class, and the running check decides
        // whether the service only needs binding or must be started first.
        Class<? extends BleProfileService> bindServiceClazz = getBindServiceClazz();
        String bindServiceName = BleProfileService.getServiceName(bindServiceClazz);
        if (ProtocolUtils.checkServiceRunning(context, bindServiceName)) {
            Logger.d("%s正在运行，绑定到该服务", bindServiceClazz.getSimpleName());
            //绑定服务到主界面
            context.bindService(new Intent(context, bindServiceClazz),
                    mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // A service that was started keeps running after unbindService until it is stopped,
            // unlike one created only by BIND_AUTO_CREATE.
            Logger.d("%s没有运行，先启动服务，然后绑定到该服务", bindServiceClazz.getSimpleName());
            //启动服务
            Intent uartIntent = new Intent(context, bindServiceClazz);
            // From Android 8.0 (API 26) a background start needs startForegroundService, which
            // obliges the service to call startForeground shortly after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(uartIntent);
            } else {
                context.startService(uartIntent);
            }

            //绑定服务到主界面
            context.bindService(uartIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 检测Uart是否连接
     *
     * @param context
     */
    public void checkUartConnection(Context context) {
        // Requires a bound service, since mUartService is dereferenced without a check; the
        // context parameter is not used. When connected, pending commands are cleared before
        // CONNECTED is published.
        if (mUartService.isConnected()) {
            mUartService.clearCommandQueue();
            updateUartConnectionState(UART_PROFILE_CONNECTED);
        } else {
            updateUartConnectionState(UART_PROFILE_DISCONNECTED);
        }
    }

    /**
     * 更新 UART 连接状态
     */
    private void updateUartConnectionState(@BHUartConnectionState int profileState) {
        // With is_S_OR_Z true the given state is stored and published; otherwise
        // mUartConnectionState stays unchanged and the last SDK-reported S_mUartConnectionState is
        // published. isConnected and isConnecting read only mUartConnectionState.
        if (S_Tools.is_S_OR_Z) {
            mUartConnectionState = profileState;
            didSetKVO(VARNAME_CONNECTIONSTATE, profileState);
        }else {
            didSetKVO(VARNAME_CONNECTIONSTATE, S_mUartConnectionState);
        }
    }

    private void getRcvConnectState() {
        // Maps the SDK's connect-state value: 1 gives CONNECTED, 2 gives CONNECTING and 0 gives
        // DISCONNECTED, while other values are ignored. S_mUartConnectionState is set before each
        // update so that the non-S/Z branch publishes the new value.
        BleFactory.getInstance().getK6Proxy().getK6AnalysiDevManager().addBleDataResultListner("RCVD_BLUE_CONNECT_STATE_CHANGE", new K6BleDataResult<Integer>() {
            @Override
            public boolean bleDataResult(Integer integer) {
                // The comparison unboxes the Integer, so a null value would throw a
                // NullPointerException.
                if (integer == 1){
                    S_mUartConnectionState = UART_PROFILE_CONNECTED;
                    updateUartConnectionState(UART_PROFILE_CONNECTED);
                    //发送配对完成
                    BleFactory.getInstance().getK6Proxy().getSendHelper().sendDevicePairFinish((byte) 1);
                    //发送请求设备信息
                    BleFactory.getInstance().getK6Proxy().getSendHelper().sendGetMixInfo();
                    //使能大数据传输
                    BleFactory.getInstance().getK6Proxy().getSendHelper().setEnableGsDataTrans(true);
                    //发送语言
                    S_DataManager.getInstance().sendLanguageSetting();
                    
                    //设置时间和12/24小时制
                    int timeFormat = 1;
                    // Time format defaults to 1 unless setting data received from the device
                    // exists, in which case its timeFormat is sent.
                    ReceiveSettingData settingData = S_DataManager.getInstance().getRecSettingData();
                    if (settingData != null){
                        timeFormat = settingData.timeFormat;
                    }
                    // Sends the current epoch milliseconds and the default zone's offset at that
                    // instant, including daylight saving; a UTC+8 zone gives 28800000.
                    S_DataManager.getInstance().getSendDataManager().sendTime(new K6_CESyncTime(System.currentTimeMillis(),
                            TimeZone.getDefault().getOffset(System.currentTimeMillis()), (byte) timeFormat));

                    // Takes the SportTotal with the latest startime; when the table is empty,
                    // S_Tools.startTime keeps its previous value.
                    SportTotal sportTotal = LitePal.order("startime desc").findFirst(SportTotal.class);
                    if (sportTotal != null){
                        S_Tools.startTime = sportTotal.getStarTime();
                    }
                }else if (integer == 2){
                    S_mUartConnectionState = UART_PROFILE_CONNECTING;
                    updateUartConnectionState(UART_PROFILE_CONNECTING);
                }else if (integer == 0){
                    S_mUartConnectionState = UART_PROFILE_DISCONNECTED;
                    updateUartConnectionState(UART_PROFILE_DISCONNECTED);
                }
                return false;
            }
        });
    }

    /**
     * 连接到指定地址的设备
     *
     * @param deviceMacAddress 设备的Mac地址
     */
    public void connect(String deviceMacAddress) {
        if (!isBondToUartService()) {
            Logger.d("Not bond to the UartService.");
            return;
        }
        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(deviceMacAddress)) {
            Logger.d("The deviceAddress is null.");
            return;
        }
        mUartService.connect(deviceMacAddress);
    }

    /**
     * 连接到设备（需要先扫描之后把设备信息传进来）
     *
     * @param device
     */
    public void connect(BluetoothDevice device) {
        if (!isBondToUartService()) {
            Logger.d("Not bond to the UartService.");
            return;
        }
        mUartService.connect(device);
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnect() {
        if (!isBondToUartService()) {
            return;
        }

        // Uses the locally tracked state: when connected, it only asks the service to disconnect;
        // when connecting, it also publishes DISCONNECTED at once. In any other state nothing is
        // sent.
        if (isConnected()) {
            mUartService.disconnect();
        } else if (isConnecting()) {
            mUartService.disconnect();
            updateUartConnectionState(UART_PROFILE_DISCONNECTED);
        }
    }

    /**
     * 设置是否自动连接
     */
    public void setAutoConnect(boolean autoConnect) {
        if (isBondToUartService()) {
            mUartService.setAutoConnect(autoConnect);
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isSyncingData() {
        if (!isBondToUartService()) {
            return false;
        }

        // Reports false when no service is bound.
        return mUartService.isSyncingData();
    }

    /** 停止同步数据 */
    public void stopSynchronizeData() {
        if (isBondToUartService()) {
            // Stopping a sync only empties the service's command queue.
            mUartService.clearCommandQueue();
            Logger.d("Trying to stop synchronize data.");
        }
    }

    /** 是否正在连接中 */
    public boolean isConnecting() {
        // Reads only mUartConnectionState, which updateUartConnectionState changes only when
        // S_Tools.is_S_OR_Z is true.
        return mUartConnectionState == UART_PROFILE_CONNECTING;
    }

    /** 是否已经连接 */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isConnected() {
        return mUartConnectionState == UART_PROFILE_CONNECTED;
    }

    public int getUartConnectionState() {
        return mUartConnectionState;
    }

    /**
     * 设置通知监听
     */
    void setNotifyListener(IBHNotifyIndication notify) {
        // The listener is dropped silently if the service is not bound yet, so call this after the
        // service connection completes.
        if (isBondToUartService()) {
            mUartService.setOnNotifyIndication(notify);
        }
    }

    /** SDK 上报的连接状态 */
    private int S_mUartConnectionState = UART_PROFILE_DISCONNECTED;

    /** 观察设备连接状态 */
    @SuppressWarnings("unused")
    public void observeConnectionState(JKVObserver observer) {
        // updateUartConnectionState passes a value to didSetKVO on every call, including repeats
        // of the same state.
        addObserverForKey(observer, VARNAME_CONNECTIONSTATE);
    }

    /** 取消观察设备连接状态 */
    @SuppressWarnings("unused")
    public void cancelObserveConnectionState(JKVObserver observer) {
        removeObserver(observer, VARNAME_CONNECTIONSTATE);
    }

    /**
     * 添加调用命令
     *
     * @param command 不要和已存在的命令冲突
     * @param runner
     * @return 添加结果
     */
    public int addCommand(int command, BHCommandHolder runner) {
        // Returns 3 when no service is bound; any other result code comes from the service's
        // addCommand.
        if (mUartService == null) {
            //未初始化连接
            return 3;
        }
        return mUartService.addCommand(command, runner);
    }

    /** 配置 需要绑定的服务 */
    protected abstract Class<? extends BleProfileService> getBindServiceClazz();

    /** 初始化服务 */
    protected abstract void initializeUartService(IBinder service);

    /** 设备已准备好数据传输后的回调 */
    protected void onProfileConnected(String uartDeviceName, String uartDeviceAddress) {
    }

    /**
     * 监听UartService发送的广播（注册在{@link #onMainActivityCreated(Context)}）
     */
    private BroadcastReceiver mUartStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.zaltator.uart.ACTION_GATT_CONNECTING":
                    /*状态：正在连接*/
                    updateUartConnectionState(UART_PROFILE_CONNECTING);
                    break;
                // GATT connected only logs; CONNECTED is published only once the device-ready
                // action arrives.
                case "com.zaltator.uart.ACTION_GATT_CONNECTED":
                    Log.d("BLEService","Connected");
                    break;
                case "com.zaltator.uart.ACTION_GATT_DISCONNECTED":
                    /*状态：断开连接 */
                    Log.d("BLEService","Disconnecting");
                    updateUartConnectionState(UART_PROFILE_DISCONNECTED);
                    break;
                case "com.zaltator.uart.ACTION_GATT_SERVICES_DISCOVERED":
                    /*状态：发现服务 */
                    break;
                case "com.zaltator.uart.ACTION_GATT_DEVICE_READY": {
                    //状态：设备已准备好进行数据传输
                    Logger.d("onReceive: 手环已可以进行数据交换.");
                    // Missing extras come back as null and are passed on to onProfileConnected as
                    // they are.
                    final String name = intent.getStringExtra("com.zaltator.uart.EXTRA_DEVICE_NAME");
                    final String address = intent.getStringExtra("com.zaltator.uart.EXTRA_DEVICE_ADDRESS");
                    // onProfileConnected runs before observers receive CONNECTED.
                    onProfileConnected(name, address);
                    updateUartConnectionState(UART_PROFILE_CONNECTED);
                    break;
                }
                case "com.zaltator.ACTION_GATT_CONN_ERROR":
                    updateUartConnectionState(UART_PROFILE_ERROR);
                    break;
                // Unsupported-device and services-discovered actions change no state.
                case "com.zaltator.uart.ACTION_DEVICE_NOT_SUPPORTED":
                default:
                    break;
            }
        }
    };

}
