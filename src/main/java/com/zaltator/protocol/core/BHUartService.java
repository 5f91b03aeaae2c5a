/*
 * Bound Bluetooth profile service that listens for notification broadcasts and weather-query
 * broadcasts and turns them into device commands. In S_OR_Z mode, call and message texts are UTF-8
 * encoded, truncated and queued as factory commands, and a repeat of the same text within one
 * second is dropped; in the other mode they are forwarded to S_DataManager. Once notifications are
 * enabled on a connection, it sends a connect command and reports the device as ready or
 * unsupported based on the reply. Receivers are registered in onCreate and unregistered in
 * onDestroy, and each start command reruns the weather query.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import app.ralnovan.ancs.AncsService;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.features.weather.BHWeatherTask;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.util.StringUtils;

import java.io.UnsupportedEncodingException;

public class BHUartService extends BleProfileService
{
    /**
     * Created in onCreate and null before then, which is why the weather receiver and
     * onStartCommand check it.
     */
    private BHWeatherTask mWeatherTask;

    /**************** Service数据接收监听 ******************/
    private BroadcastReceiver mNotifyBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Captured on entry and compared against mLastIncomingMessageTime by the duplicate
            // filter.
            final long curTime = System.currentTimeMillis();

            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;

            /*如果上一次的Waiting状态仍然有效，忽略本次通知*/
            BHWaitingAction preDataManagerWaiting = BHDataManager.getInstance().mWaitingAction;
            // While BHDataManager holds a waiting action that is still valid, each incoming
            // notification is dropped rather than deferred.
            if (preDataManagerWaiting != null && preDataManagerWaiting.isValid())
                return;

            if (S_Tools.is_S_OR_Z) {
                /*这里需要对信息进行二次校正，属于分开来发送的话就需要过滤掉重复的消息*/
                String message = intent.getStringExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_TEXT");
                if (TextUtils.isEmpty(message))
                    return;
                // A text equal to the last one that arrives less than 1000 ms after it is treated
                // as a duplicate. For example, with the same text at t=5000 and t=5600, only one
                // is sent; at t=6200 it is sent again, because the skipped call did not update the
                // timestamp.
                if (BHUartService.this.message.equals(message) && (curTime - mLastIncomingMessageTime) < 1000)
                    return;

                switch (action)
                {
                    case "app.ralnovan.ancs.action.calling":
                        try
                        {
                            byte[] datas = message.getBytes("UTF-8");
                            String callType = intent.getStringExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_CALL_TYPE");

                            // Call text is cut to its first 120 bytes before the command is built;
                            // message text is cut to 240 bytes below.
                            if (datas.length > 120) {
                                datas = StringUtils.subByte(datas, 0, 120);
                            }
                            if (datas == null) {
                                return;
                            }
                            // A missing call type stops the send, because the factory takes it as
                            // the call-type argument.
                            if (callType == null)
                                return;

                            BHCommandHolder command = BHCommandsFactory.createCallingNotifyCMD(datas, null, callType);
                            // Queued with id 0 and no callback, the same as
                            // BHUartBinder.sendCallNotification apart from the call type.
                            addCommand(0, command);
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }

                        break;
                    case "app.ralnovan.ancs.action.message":

                        int type = intent.getIntExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_TYPE", -1);
                        // -1 is the default used when the type extra is absent, and such intents
                        // are skipped.
                        if (type == -1)
                            return;

                        /*对消息进行UTF-8的转换*/
                        try
                        {
                            byte[] datas = message.getBytes("UTF-8");
                            if (datas.length > 240) {
                                datas = StringUtils.subByte(datas, 0, 240);
                            }
                            if (datas == null) {
                                return;
                            }
                            BHCommandHolder command = BHCommandsFactory.createMessageNotifyCMD(datas, null, type);
                            addCommand(0, command);
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                        break;
                }
                // Reached after either case and after an unmatched action, so the duplicate filter
                // also records texts that sent nothing, including a send that failed on an
                // encoding error.
                mLastIncomingMessageTime = System.currentTimeMillis();
                BHUartService.this.message = message;
            }else {
                // Outside S_OR_Z mode, calls go to S_DataManager with type 1, and messages map the
                // S type extra (default 13) through S_Tools. An end-call action ends the call on
                // the watch.
                switch (action)
                {
                    case "app.ralnovan.ancs.action.calling":
                        String description = intent.getStringExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_TEXT");
                        S_DataManager.getInstance().sendMessage_notice("", description, (byte) 1);
                        break;
                    case "app.ralnovan.ancs.action.message":
                        description = intent.getStringExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TEXT");
                        String title = intent.getStringExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TITLE");
                        int type = intent.getIntExtra("app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TYPE", 13);

                        S_DataManager.getInstance().sendMessage_notice(title, description, S_Tools.getS_notifiactionType(type));
                        break;
                    case "app.ralnovan.ancs.action.end.call":
                        S_DataManager.getInstance().endWatchCall();
                        break;
                }
            }
        }
    };

    /**
     * Time of the last S_OR_Z notification that passed the filters, used together with message for
     * duplicate detection.
     */
    private long mLastIncomingMessageTime = 0;

    private String message = "";

    private BroadcastReceiver mWeatherUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Runs the weather query only for the query action, and only once mWeatherTask exists.
            if ("com.zaltator.protocol.features.weather.ACTION_QUERY_WEATHER".equals(intent.getAction())
                    && mWeatherTask != null)
                mWeatherTask.performQueryWeather();
        }
    };

    /**
     * BHConnectCMD回调，用来判断Android平台，设置对应的手环连接状态
     */
    private ICommandCallback bindAappCallback = new ICommandCallback()
    {
        @Override
        public void onCommandCallBack(BHMessage bhMessage)
        {
            // Only what == 1 is handled, and its result byte is read from arg3; any other value of
            // what leaves the device state unchanged.
            final int status = bhMessage.what;
            switch (status)
            {
                case 1:
                    byte result = (byte) bhMessage.arg3;
                    if (result == BHCommands.CMD_RESULT_SUCCESS)
                    {
                        Logger.d("onCommandCallBack: 连接方式匹配成功");
                        bindAppResult(true);
                    }
                    else
                    {
                        Logger.d("onCommandCallBack: 连接方式匹配失败");
                        bindAppResult(false);
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return new BHUartLocalBinder();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Logger.d("BHUartService    注册监听");
        startService(new Intent(this, NotificationCollectorMonitorService.class));
        registerAppReceiver(mNotifyBroadcastReceiver, AncsService.getNotifyIntentFilter());
        registerAppReceiver(mWeatherUpdateReceiver, BHWeatherTask.getIntentFilter());

        mWeatherTask = new BHWeatherTask(this);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // From Android 13 (TIRAMISU) onward, a receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Older versions use
        // the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Each start command reruns the weather query once the task exists.
        if (mWeatherTask != null)
            mWeatherTask.performQueryWeather();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters both receivers, pairing with the registration in onCreate; unregistering a
        // receiver that was never registered would throw IllegalArgumentException.
        unregisterReceiver(mNotifyBroadcastReceiver);
        unregisterReceiver(mWeatherUpdateReceiver);

        Logger.d("BHUartService   注销监听");
    }

    @Override
    public void onNotificationEnabled(BluetoothDevice device)
    {
        super.onNotificationEnabled(device);

        // Sends the OS-type connect command; readiness is reported only later, from that command's
        // reply via bindAppResult.
        bindAppOSType();    //用来发送Android的标记
    }


    /**
     * 在连接成功后绑定App手机操作系统类型
     */
    protected void bindAppOSType()
    {
        BHCommandHolder command = BHCommandsFactory.createConnectCMD(bindAappCallback);
        // Queued with id 1, and bindAappCallback handles the reply.
        addCommand(1, command);
    }

    private void bindAppResult(boolean isSuccess)
    {
        // Both outcomes report mBluetoothDevice, a field kept by the base class.
        if (isSuccess)
            onDeviceReady(mBluetoothDevice);
        else
            onDeviceNotSupported(mBluetoothDevice);
    }


    /**
     * Lets BHUartBinder.initializeUartService get this service instance directly once binding
     * succeeds.
     */
    public class BHUartLocalBinder extends LocalBinder
    {
        @Override
        public BHUartService getService()
        {
            return BHUartService.this;
        }
    }
}
