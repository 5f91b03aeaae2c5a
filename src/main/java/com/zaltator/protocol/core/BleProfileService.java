/*
 * Runs a bound and started Android service that owns one BLE link: it creates a BleManager and a
 * BHCommandManager in onCreate, and then acts as the BleManager's callback target. Each BleManager
 * callback is turned into a local broadcast with the device name and address, and received
 * characteristic bytes go into the command manager. Outgoing commands go the other way, from
 * addCommand to the command manager and from onCommandSend to the BleManager. mBluetoothDevice
 * holds the last target device, and onBluetoothEnabled uses it to reconnect. The public methods
 * dereference both managers, so they need onCreate to have run and must not be called after
 * onDestroy nulls them.
 */
package com.zaltator.protocol.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.BleManagerCallbacks;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;
import com.zaltator.protocolz5.R;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Clients bind through LocalBinder to call the service directly and register with
 * getUartIntentFilter to follow the link state through local broadcasts.
 */
@SuppressLint("MissingPermission")
public class BleProfileService extends Service implements BleManagerCallbacks {

	//正在连接BLE设备
	public final static String ACTION_GATT_CONNECTING	 = "com.zaltator.uart.ACTION_GATT_CONNECTING";
	//已连接BLE设备
	public final static String ACTION_GATT_CONNECTED         = "com.zaltator.uart.ACTION_GATT_CONNECTED";
	//正在与BLE设备断开连接。
	public final static String ACTION_GATT_DISCONNECTING 	 = "com.zaltator.uart.ACTION_GATT_DISCONNECTING";
	//与服务器BLE设备断开连接。
	public final static String ACTION_GATT_DISCONNECTED      = "com.zaltator.uart.ACTION_GATT_DISCONNECTED";
	//发现GATT服务器时执行。
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.zaltator.uart.ACTION_GATT_SERVICES_DISCOVERED";
	//当BLE终端设备已被识别并且已被配置时执行。
	public final static String ACTION_GATT_DEVICE_READY		 = "com.zaltator.uart.ACTION_GATT_DEVICE_READY";
	//接收的数据。
	public final static String ACTION_DATA_AVAILABLE         = "com.zaltator.uart.ACTION_DATA_AVAILABLE";
	//设备不受支持时发送。
	public final static String ACTION_DEVICE_NOT_SUPPORTED  = "com.zaltator.uart.ACTION_DEVICE_NOT_SUPPORTED";

	/**
	 * These two actions use the "com.zaltator." prefix, not the "com.zaltator.uart." prefix of the
	 * others, so receivers must match the exact strings.
	 */
	public final static String ACTION_GATT_CONN_ERROR = "com.zaltator.ACTION_GATT_CONN_ERROR";
	public final static String ACTION_GATT_CONN_TIMEOUT = "com.zaltator.ACTION_GATT_CONN_TIMEOUT";

	public final static String ACTION_TXNOTIFICATION_ENABLED = "com.zaltator.uart.ACTION_TXNOTIFICATION_ENABLED";
	/**
	 * broadcastUpdate adds the two extras only when it has a non-null device, so receivers should
	 * expect them to be missing.
	 */
	public final static String EXTRA_DEVICE_ADDRESS          = "com.zaltator.uart.EXTRA_DEVICE_ADDRESS";
	public final static String EXTRA_DEVICE_NAME          	 = "com.zaltator.uart.EXTRA_DEVICE_NAME";

	/**
	 * 判断服务是否在运行
	 */
	public static boolean isServiceRunning = false;

	/**
	 * 获取服务的名字
	 *
	 * @param cls 要获取的服务
	 * @return 名称
	 */
	public static String getServiceName(@NonNull final Class<? extends BleProfileService> cls) {
		// For this class the result is "com.zaltator.protocol.core.BleProfileService".
		return String.format("%s.%s", cls.getPackage().getName(), cls.getSimpleName());
	}

	/**
	 * The filter covers connecting, connected, disconnected, services discovered, device ready,
	 * data available, not supported and timeout. Disconnecting, connection error and
	 * notification-enabled broadcasts do not match it.
	 */
	public static IntentFilter getUartIntentFilter(){
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GATT_CONNECTING);
		filter.addAction(ACTION_GATT_CONNECTED);
		filter.addAction(ACTION_GATT_DISCONNECTED);
		filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(ACTION_GATT_DEVICE_READY);
		filter.addAction(ACTION_DATA_AVAILABLE);
		filter.addAction(ACTION_DEVICE_NOT_SUPPORTED);
		filter.addAction(ACTION_GATT_CONN_TIMEOUT);
		return filter;
	}

	/**
	 * Hands in-process clients the running service instance, so they can call connect, addCommand
	 * and the others without IPC.
	 */
	public class LocalBinder extends Binder {
		public Service getService()
		{
			return BleProfileService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, but every binder returns the same service instance.
		return new LocalBinder();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}




	static final int NOTIFICATION_ID = 543 ;
	/**
	 * The same id names the channel created in onCreate and the channel the notification builder
	 * posts to, so the two must stay equal.
	 */
	private static final String CHANNEL_ID_LOCATION = "message_notification";

	protected BluetoothAdapter mBluetoothAdapter;
	protected BluetoothDevice mBluetoothDevice;
	protected BleManager mBleManager;
	protected BHCommandManager mCommandManager;

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.d("BleProfileService    Register to listen");


		// Only on API 26 and above is a low-importance channel created and the service moved to
		// the foreground with notification id 1. On older versions it stays a plain background
		// service.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID_LOCATION, "Am", NotificationManager.IMPORTANCE_LOW);
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.createNotificationChannel(channel);
			}
			Bitmap avatar = BitmapFactory.decodeResource(getResources(), R.mipmap.appicon_new);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID_LOCATION);
			// -1 is NotificationCompat.DEFAULT_ALL, which turns on the default sound, vibration
			// and lights.
			builder.setDefaults(-1);
			builder.setSmallIcon(R.mipmap.appicon_new);
			builder.setLargeIcon(avatar);
			NotificationCompat.Style style = new NotificationCompat.DecoratedCustomViewStyle();

			builder.setStyle(style);
			builder.setOngoing(false).setOnlyAlertOnce(true).setAutoCancel(false);
			builder.setContentText("running");
			Notification notification = builder.build();
			startForeground(1, notification);
		}

		mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		// Callbacks are registered right after construction, so connection events reach this
		// service before any connect call can be made.
		mBleManager = new BleManager(this);
		mBleManager.setCallbacks(this);
		mCommandManager = new BHCommandManager(this);
		startServiceWithNotification();

	}

	private void startServiceWithNotification() {
		if (isServiceRunning)
			return;
		isServiceRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then rebuilds both managers.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Runs when the app's task is removed from recents. It takes down the foreground
		// notification and stops the service, which leads to onDestroy.
		super.onTaskRemoved(rootIntent);
		Logger.d("Out of service");
		stopForeground(true);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d("BleProfileService  onDestroy");
		// The scanner is stopped first, so a late scan result cannot call connect on a BleManager
		// that is being torn down.
		if (bluetoothScanner != null) {
			bluetoothScanner.stopScan();
			bluetoothScanner = null;
		}
		if(mBleManager!=null){
			// close comes before onDestroy, and the field is then nulled.
			mBleManager.close();
			mBleManager.onDestroy();
			mBleManager=null;
		}
		if (mCommandManager!=null){
			mCommandManager.close();
			mCommandManager = null;
		}
	}

	// onBluetoothEnabled()中等待所用的锁对象
	protected final Object mLock = new Object();

	// 判断是否连接
	public boolean isConnecting() {
		return mBleManager.isConnecting();
	}
	public boolean isConnected() {
		return mBleManager.isConnected();
	}

	public boolean isSyncingData(){
		return mCommandManager.isBusy();
	}

	public void setAutoConnect(boolean autoENconnect) {
		mBleManager.setAutoConnect(autoENconnect);
	}

	public void setOnNotifyIndication(IBHNotifyIndication indication){
		mCommandManager.setNotifyIndication(indication);
	}
	// 连接蓝牙......
	public void connect(String mac) {
		// The early return makes connecting idempotent while a link is up.
		if (isConnected())
			return;
		try {
			// getRemoteDevice throws for a malformed address, such as lowercase
			// "aa:bb:cc:dd:ee:ff" or "12:34". That exception is caught, so the call simply does
			// nothing.
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mac);
		}catch (Exception e){
			e.printStackTrace();
			return;
		}
		connect(mBluetoothDevice);
	}

	public void connect(BluetoothDevice device) {
		if (isConnected())
			return;
		// The device is stored before connecting, so the reconnect scan in onBluetoothEnabled can
		// match its address later.
		mBluetoothDevice = device;
		mBleManager.connect(device);
	}

	// 手动断开连接
	public void disconnect() {
		int conStatus = mBleManager.getConnectionState();
		// 状态为0或3时直接关闭，否则断开连接
		if (conStatus == 0 || conStatus == 3) {
			mBleManager.close();
		} else
			mBleManager.disconnect();
	}

	public void clearCommandQueue(){
		// Drops every queued command. The callbacks below do the same whenever the link is set up
		// again or lost.
		mCommandManager.clear();
	}

	public int addCommand(int command, BHCommandHolder holder) {
		return mCommandManager.addCommand(command, holder);
	}

	public void onCommandSend(BHCommandHolder commandHolder){
		mBleManager.onSendCommandHolder(commandHolder);
	}
	// 蓝牙已启用
	@Override
	public void onBluetoothEnabled() {
		// Blocks the calling thread for up to 2000 ms on mLock. The reconnect logic sits in
		// finally, so it also runs if the wait is interrupted.
		synchronized (mLock) {
			try {
				mLock.wait(2000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}finally {
				// 等待后重新扫描并连接设备
				if (mBluetoothDevice != null && S_Tools.is_S_OR_Z) {
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
						bluetoothScanner = BluetoothScanner.create(scannerDelegate);
						// The old link is dropped first, and the scan starts 500 ms later. new
						// Handler() binds to the calling thread's Looper, so this callback needs a
						// thread that has one.
						mBleManager.disconnect();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (bluetoothScanner != null)
									bluetoothScanner.startScan();
							}
						},500);
					}

				}else if (!S_Tools.is_S_OR_Z){
					// For other devices the saved MAC is read from stored device info, and
					// S_DataManager reconnects. An empty or null MAC skips the reconnect.
					BHDeviceInfoExtension mBHDeviceInfoExtension = BHDeviceInfoExtension.newInstance(BHDataManager.getInstance().mContext);
					String mac = mBHDeviceInfoExtension.getMacAddress();
					if (!TextUtils.isEmpty(mac)){
						S_DataManager.getInstance().connectDev(mac);
					}
				}
			}
		}
	}

	private BluetoothScanner bluetoothScanner;

	/**
	 * Matches scan results by MAC address against mBluetoothDevice. That field is non-null here
	 * because the scanner is only created after that check.
	 */
	private IBluetoothScannerDelegate scannerDelegate = new IBluetoothScannerDelegate() {
		@Override
		public void onScanResult(BluetoothScanner scanner, ScanResult result) {
			if (result == null) {
				return;
			}

			if (mBluetoothDevice.getAddress().equals(result.getDevice().getAddress())) {
				//Scan to S_/Z proper device


				scanner.stopScan();
				// Connecting by address resolves the device again through the adapter and returns
				// early if a link is already up.
				connect(mBluetoothDevice.getAddress());

			}
		}

		@Override
		public void onScanStateChanged(BluetoothScanner scanner, int toIndex) {

		}
	};
	// 蓝牙被禁用
	@Override
	public void onBluetoothDisabled(BluetoothDevice device) {
		// Bluetooth being turned off is reported to clients as a normal disconnect.
		broadcastUpdate(ACTION_GATT_DISCONNECTED, device);
	}

	// 正在连接
	@Override
	public void onDeviceConnecting(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_CONNECTING, device);
	}

	// 已经连接
	@Override
	public void onDeviceConnected(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_CONNECTED, device);
	}

	// 获取所有的服务成功
	@Override
	public void onServicesDiscovered(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, device);
	}

	// 使能BLETx成功
	@Override
	public void onNotificationEnabled(BluetoothDevice device) {
		broadcastUpdate(ACTION_TXNOTIFICATION_ENABLED, device);
		// Commands queued before the notification channel came up are dropped, so the queue starts
		// empty on the new link.
		mCommandManager.clear();
	}


	@Override
	public void onDeviceReady(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_DEVICE_READY, device);
	}

	// 正在断开连接
	@Override
	public void onDeviceDisconnecting(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_DISCONNECTING, device);
	}

	// 蓝牙断开，并利用广播发送结果
	@Override
	public void onDeviceDisconnected(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_DISCONNECTED, device);
		mCommandManager.clear();
	}

	@Override
	public void onLinklossOccur(BluetoothDevice device) {
		// A link loss is reported as a plain disconnect, and the pending commands are discarded.
		broadcastUpdate(ACTION_GATT_DISCONNECTED, device);
		mCommandManager.clear();
	}

	@Override
	public void onDataReceived(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
		// The characteristic's current value is handed over raw. Parsing and reply matching happen
		// in the command manager.
		byte[] data = characteristic.getValue();
		mCommandManager.onDataReceived(data);
	}

	/**
	 *连接错误处理
	 */
	@Override
	public void onError(BluetoothDevice device, String message, int errorCode) {
		// The broadcast carries the stored mBluetoothDevice rather than the callback's device, and
		// the message and error code are not forwarded.
		broadcastUpdate(ACTION_GATT_CONN_ERROR, mBluetoothDevice);
	}

	@Override
	public void onDeviceNotSupported(BluetoothDevice device) {
		// The connection is released before clients hear that the device is not supported.
		if (isConnected())
			disconnect();

		broadcastUpdate(ACTION_DEVICE_NOT_SUPPORTED, device);
	}

	// 发送蓝牙连接广播
	protected void broadcastUpdate(final String action, final BluetoothDevice device) {
		final Intent intent = new Intent(action);
		if (device != null) {
			intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
			intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		}

		// LocalBroadcastManager delivers only to receivers inside this app process, never to other
		// apps.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
