/*
 * Lists nearby Bluetooth devices whose names pass the BHFilterManager filters, lets the user pick
 * one, and then either connects through BHUartBinder or hands the device to FmUpgradeManager for a
 * firmware update. onViewAppeared fills discoveredDeivcesList with matching bonded devices, drops
 * any existing connection, and starts the scanner 300 ms later. scannerDelegate then adds new
 * matches or refreshes their RSSI, and ItemDeviceAdapter draws that same list. While resumed, the
 * fragment observes the binder's connection state with auto-connect turned off. observeValue
 * passes each change to onConnectedStateChanged, which drives the progress dialog, logs analytics
 * and leaves the screen on the first connection.
 */
package com.zaltator.app.fragments.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ralnovan.ancs.S_AncsHelper;
import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.UartBinderHelper;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.ExtendedBluetoothDevice;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;
import com.boAt.wearables.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own connection-state observer, list row click listener and pull-to-refresh
 * listener, so one instance is registered in all three roles.
 */
public class SearchFragment extends BaseFragment implements JKVObserver
    , AdapterView.OnItemClickListener
        , SwipeRefreshLayout.OnRefreshListener {
    /**
     * Filled by onItemClick from the chosen row, before either connecting or upgrading.
     */
    protected String connectToDeviceAddr;
    protected String connectToDeviceName;
    /**
     * Backing store shared by the adapter, the bonded-device seeding and the scan callback.
     * Entries are only appended, and known devices have their RSSI updated in place.
     * isDeviceListed and findDevice keep the same device from being added twice.
     */
    private ArrayList<ExtendedBluetoothDevice> discoveredDeivcesList = new ArrayList<>();
    private MixpanelAPI mMixpanel;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Counts CONNECTED callbacks that arrive outside a firmware upgrade; gotoMain runs only when
     * it reaches 1, so later connection events do not pop the screen again.
     */
    private int count;
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static final String MIXPANEL_DISTINCT_ID_NAME = "SearchActivity";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ItemDeviceAdapter itemDeviceAdapter;
    private ListView mDeviceListView;
    /**
     * When true, scan results whose names start with "DFU" start an upgrade instead of being
     * listed.
     */
    private boolean isFirmwareUpgrade;
    /**
     * Created in onCreate and bound to this fragment; onItemClick and the scan callback use it for
     * both upgrade paths.
     */
    private FmUpgradeManager mUpgradeController;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the activity to be attached, because the id is read from and stored in the
        // activity's preferences.
        final String distinctId = this.getTrackingDistinctId();

        // Date and time come from two separate Date instances, so a call made exactly on a second
        // boundary can pair a date and a time taken a moment apart.
        final String stringDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        final String stringHours = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        mMixpanel.identify(distinctId);
        mMixpanel.getPeople().identify(distinctId);

        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", stringDate);
            props.put("time of the day", stringHours);
            mMixpanel.track(MIXPANEL_DISTINCT_ID_NAME, props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
        // Logs a screen-view event named DeviceSearch each time the fragment is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Set Screen Tracking
        Bundle bundleForScreen = new Bundle();
        bundleForScreen.putString(FirebaseAnalytics.Param.SCREEN_NAME, "DeviceSearch");
        bundleForScreen.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SearchActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundleForScreen);
        mUpgradeController=new FmUpgradeManager(this);

    }
    /**
     * Returns the analytics id stored in the activity's private preferences, or generates and
     * stores one on first use. commit() writes synchronously, so the id is already saved before
     * this method returns.
     */
    private String getTrackingDistinctId() {
        final SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        String distinctId = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        if (distinctId == null) {
            distinctId = generateDistinctId();
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, distinctId);
            editor.commit();
        }
        return distinctId;
    }

    /**
     * 32 random bytes are Base64-encoded without padding or line breaks: 256 bits / 6 bits per
     * character rounds up to 43 characters.
     */
    private String generateDistinctId() {
        Random random = new Random();
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }
    @Override
    protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole view in code, since getLayoutId returns 0: a swipe-to-refresh container
        // whose only child is the device list, so the pull gesture acts on the list.
        SwipeRefreshLayout root = new SwipeRefreshLayout(requireContext());
        root.setBackgroundColor(getResources().getColor(R.color.home_background));
        mSwipeRefreshLayout = root;

        ListView listView = new ListView(getContext());
        root.addView(listView);
        mDeviceListView = listView;

        return root;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Pull-to-refresh calls onRefresh, which restarts the scan without clearing the list.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(
                getColor(android.R.color.holo_blue_bright)
                , getColor(android.R.color.holo_green_light)
                , getColor(android.R.color.holo_orange_light)
                , getColor(android.R.color.holo_red_light)
        );
        mDeviceListView.setOnItemClickListener(this);
        // The adapter is kept in a field because onViewAppeared and the scan callback both call
        // notifyDataSetChanged on it.
        ItemDeviceAdapter adapter = new ItemDeviceAdapter();
        this.itemDeviceAdapter = adapter;
        mDeviceListView.setAdapter(adapter);

        // bluetoothScanner stays null until this line, so startScanDevice and onItemClick depend
        // on this method having run first.
        bluetoothScanner = BluetoothScanner.create(scannerDelegate);
        BHFilterManager.getInstance().debugLog();
    }



    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);

        navigationBar.setTitle(R.string.device_search);

        // The share button forwards to the host activity chosen by AppUtils.isSwatch; if the
        // activity is not the expected type, the click does nothing.
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.new_share));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (AppUtils.isSwatch) {  //Swatch
                    if (activity instanceof MainActivity2)
                        ((MainActivity2) activity).onShareAction();
                } else {
                    if (activity instanceof MainActivity)
                        ((MainActivity) activity).onShareAction();
                }

            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-connect is off only while this screen is resumed, so the binder does not reconnect
        // by itself while the user is choosing. onPause removes the observer and turns
        // auto-connect back on.
        BHUartBinder.getInstance().observeConnectionState(this);
        BHUartBinder.getInstance().setAutoConnect(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        BHUartBinder.getInstance().cancelObserveConnectionState(this);
        BHUartBinder.getInstance().setAutoConnect(true);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        if (getNavigationBar() != null)
            getNavigationBar().setCenterTitle(R.string.device_search);

        // With no adapter or Bluetooth turned off, the user gets a toast and the screen is left at
        // once, so no scan starts.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // Bonded devices are listed even if they are not advertising. Only names that match
            // the normal or the DFU filter are added, and isDeviceListed stops duplicates when the
            // screen appears again.
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                String deviceName = device.getName();
                if ((BHFilterManager.getInstance().isDeviceMatched(deviceName)
                        || BHFilterManager.getInstance().isDfuDeviceMatched(deviceName))
                        && !isDeviceListed(device)) {
                        discoveredDeivcesList.add(new ExtendedBluetoothDevice(device));
                    }
            }
            itemDeviceAdapter.notifyDataSetChanged();

            // When S_Tools.is_S_OR_Z is set, only a connection still in progress is dropped
            // through the binder; otherwise S_DataManager is told to disconnect.
            if (S_Tools.is_S_OR_Z) {
                if (BHUartBinder.getInstance().isConnecting()) {
                    BHUartBinder.getInstance().disconnect();
                }
            } else {
                S_DataManager.getInstance().disConnect();
            }
            // The scan starts 300 ms later on the UI thread, after the disconnect requests above
            // have been issued.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScanDevice();
                }
            }, 300);


        } else {
            ToastUtils.toast(getContext(), R.string.all_msg_ble_off);
            gotoMain();
        }
    }

    @Override
    public void onRefresh() {
        startScanDevice();
    }

    private void startScanDevice() {
        bluetoothScanner.startScan();
    }

    /**
     * Compares by MAC address string, so the same device is found whether it came from the bonded
     * set or a scan.
     */
    private boolean isDeviceListed(BluetoothDevice device) {
        for (ExtendedBluetoothDevice listed : discoveredDeivcesList) {
            if (listed.device.getAddress().equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching is left to ExtendedBluetoothDevice.matches; null means the scan result is a device
     * not yet listed.
     */
    private ExtendedBluetoothDevice findDevice(ScanResult result) {
        for (ExtendedBluetoothDevice device : discoveredDeivcesList) {
            if (device.matches(result)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Scanning stops before any connect or upgrade begins. getItemAtPosition returns the
        // adapter's getItem, which is a list entry.
        bluetoothScanner.stopScan();
        ExtendedBluetoothDevice item = (ExtendedBluetoothDevice) parent.getItemAtPosition(position);
        connectToDeviceAddr = item.device.getAddress();
        connectToDeviceName=item.name;
        // The flag is set to true for both branches, and on a normal connect it is copied into
        // S_AncsHelper.
        S_Tools.is_S_OR_Z=true;
        // For a DFU-named device, a file already in the firmware folder means a direct upgrade,
        // using the package name saved in UserDefaults; if that name is empty, the method returns
        // with the scan already stopped. With no file, the device is registered as the upgrade
        // target and the controller checks for a newer version, using the current version and MAC
        // from the data manager.
        if (BHFilterManager.getInstance().isDfuDeviceMatched(connectToDeviceName)){
            if (mUpgradeController!=null) {
                int version = getDataManager().deviceInfoExtension.getDeviceVersion();
                // Builds the path of the firmware folder inside the app's files directory.
                String firmwareName = requireActivity().getFilesDir()+"/firmware/";
                String allName = getFilesAllName(firmwareName);
                if (!TextUtils.isEmpty(allName)){
                    String toppackage = UserDefaults.get("FIRMWARE_UPGRADE_FIRMWARE_NAME", "", mActivity);
                    if (TextUtils.isEmpty(toppackage)){
                      return;
                    }
                    //均下载成功啦可以升级啦
                    mUpgradeController.goToUpgrade(toppackage,connectToDeviceName,item.device);

                }else {
                    String macAddress = getDataManager().deviceInfoExtension.getMacAddress();
                    willFMUpgrade(item.device,connectToDeviceName);
                    mUpgradeController.checkNewVersionAndUpgrade(ProtocolUtils.dfu_name, version, macAddress);

                }
            }
        }else {
            BHUartBinder.getInstance().connect(connectToDeviceAddr);
            S_AncsHelper.is_S_OR_Z=S_Tools.is_S_OR_Z;
        }
    }
    /**
     * Returns the absolute path of the first entry that listFiles gives, or null when the path is
     * missing, is not a directory or is empty. listFiles has no set order, so with several files
     * any one may be returned; callers here only test whether the result is empty.
     */
    public String getFilesAllName(String path){
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null || files.length == 0){
            return null;
        }
        File file1 = files[0];
        return  file1.getAbsolutePath();
    }
    private void willFMUpgrade(BluetoothDevice device,String deviceName){
        mUpgradeController.upgradeDfuTarg(device,deviceName);
    }

    /**
     * Reacts only to the did-change message for the connection-state key; the payload is cast to
     * int, so any other type there throws ClassCastException.
     */
    @Override
    public void observeValue(Object object, String keypath, String message) {
        if (message.equals("com.davergame.util.jkvo.kvo.did.change") &&
                keypath.equals("VARNAME_CONNECTIONSTATE")) {

            int device_State = (int)object;
            onConnectedStateChanged(device_State);
        }
    }
    /**
     * The switch runs on the UI thread through runOnUiThread. Each branch does nothing while
     * BHDataManager.isFirmwareUpgrade is set, so connection changes during an upgrade show no
     * dialogs and do not leave the screen.
     */
    public void onConnectedStateChanged(int state){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state){
                    case UartBinderHelper.UART_PROFILE_CONNECTED: // connected
                        if (!BHDataManager.isFirmwareUpgrade){
                        dismissProgressDialog();
                        ToastUtils.toast(getContext(), R.string.device_connected);
                        mMixpanel.track("DeviceConnected", null);
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "DeviceConnected");
                        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SearchActivity");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
                        // Sets AppUtils.isSearch before the first connection pops this screen.
                        AppUtils.isSearch = true;
                        count++;
                        Logger.d("Appliaction  count" + count);
                        if (count == 1) {
                            gotoMain();
                        }
                    }
                        break;
                    // A normal disconnect hides the dialog, tells the user and logs
                    // DeviceDisconnected, but stays on this screen so another device can be
                    // picked.
                    case UartBinderHelper.UART_PROFILE_DISCONNECTED:
                        if (!BHDataManager.isFirmwareUpgrade) {
                            dismissProgressDialog();
                            ToastUtils.toast(getContext(), R.string.device_msg_connection_broken);
                            mMixpanel.track("DeviceDisconnected", null);
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "DeviceDisconnected");
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SearchActivity");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

                        }
                        break;
                    // Shows the connecting progress dialog, which the CONNECTED, DISCONNECTED or
                    // ERROR branch later dismisses.
                    case UartBinderHelper.UART_PROFILE_CONNECTING: // connecting
                        if (!BHDataManager.isFirmwareUpgrade) {
                            showProgressWithMessage(R.string.device_connecting, true);

                        }
                        break;
                    // An error is reported and logged exactly like a disconnect, under the same
                    // DeviceDisconnected event.
                    case UartBinderHelper.UART_PROFILE_ERROR:
                        if (!BHDataManager.isFirmwareUpgrade) {
                            dismissProgressDialog();
                            ToastUtils.toast(getContext(), R.string.device_msg_connection_broken);
                            mMixpanel.track("DeviceDisconnected", null);
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "DeviceDisconnected");
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SearchActivity");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
                        }
                        break;
                }
            }
        });



    }

/**
 * Pops this fragment when it sits in a navigation fragment; otherwise the hosting activity is
 * finished.
 */
private void gotoMain(){
    if (getNavigationFragment() != null) {
            getNavigationFragment().popFragment(true);
        } else {
            finish();
        }

    }

    /**
     * Notifications from the observer interface are ignored here; only observeValue is used.
     */
    @Override
    public void receivedNotification(String key, Object obj) {

    }


    /**
     * A weaker signal gives a higher icon number, and each bound is strict. For example, -95 gives
     * ic_signal_3, -90 gives ic_signal_2, -60 gives ic_signal_1 and -50 gives ic_signal_0.
     */
    private int getSignalImage(int rssi) {
        if (rssi < -90) {
            return R.drawable.ic_signal_3;
        } else if (rssi < -70) {
            return R.drawable.ic_signal_2;
        } else if (rssi < -50) {
            return R.drawable.ic_signal_1;
        }

        return R.drawable.ic_signal_0;
    }
    private IBluetoothScannerDelegate scannerDelegate = new IBluetoothScannerDelegate() {
        @Override
        public void onScanStateChanged(BluetoothScanner scanner, int state) {
            switch (state) {
                case BluetoothScanner.STATE_SCANNING:
                    // The refresh spinner follows the scanner's state, so it shows for both
                    // pull-to-refresh and the delayed automatic start.
                    mSwipeRefreshLayout.setRefreshing(true);
                    break;
                case BluetoothScanner.STATE_STOPPED:
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }

        @Override
        public void onScanResult(BluetoothScanner scanner, ScanResult scanResult) {
            // Devices already listed only have their RSSI refreshed. A new device needs a name in
            // its scan record, so nameless advertisements are dropped before the filters run.
            if (scanResult == null) return;
            ExtendedBluetoothDevice foundDevice = findDevice(scanResult);
            Logger.d("同时开启时间2==="+System.currentTimeMillis());
            if (foundDevice == null ) {
                String deviceName = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getDeviceName() : null;
                if (deviceName == null) return;
                if (BHFilterManager.getInstance().isDeviceMatched(deviceName)
                        || BHFilterManager.getInstance().isDfuDeviceMatched(deviceName)) {
                    if (isFirmwareUpgrade){
                        // A DFU-named device during an upgrade is not listed: it starts the
                        // upgrade when a firmware file and a saved package name both exist, and is
                        // ignored otherwise.
                        if (deviceName.startsWith("DFU")) {
                            String firmwareName = requireActivity().getFilesDir()+"/firmware/";
                            String allName = getFilesAllName(firmwareName);
                            if (!TextUtils.isEmpty(allName)){

                                String toppackage = UserDefaults.get("FIRMWARE_UPGRADE_FIRMWARE_NAME", "", mActivity);
                                if (TextUtils.isEmpty(toppackage)){
                                    return;
                                }
                                //均下载成功啦可以升级啦
                                mUpgradeController.goToUpgrade(toppackage,deviceName,scanResult.getDevice());

                            }
                        }else {
                            discoveredDeivcesList.add(new ExtendedBluetoothDevice(scanResult));
                        }
                    }else {
                        discoveredDeivcesList.add(new ExtendedBluetoothDevice(scanResult));
                    }



                }
            } else {
                // Only the RSSI is refreshed; the name and device stay as they were first
                // recorded.
                foundDevice.rssi = scanResult.getRssi();
            }
            // The list is redrawn after every result, even one that changed nothing.
            itemDeviceAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Assigned in onViewCreated from scannerDelegate.
     */
    private BluetoothScanner bluetoothScanner;
    /**
     * Reads discoveredDeivcesList directly with no copy, so each change to that list appears after
     * the next notifyDataSetChanged. Item ids are just positions.
     */
    private class ItemDeviceAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(getContext());


        @Override
        public int getCount() {
            return discoveredDeivcesList.size();
        }

        @Override
        public Object getItem(int position) {
            return discoveredDeivcesList.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExtendedBluetoothDevice item = (ExtendedBluetoothDevice) getItem(position);

            ItemHolder holder;
            // Recycled rows reuse the ItemHolder kept in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_search_device, parent, false);
                holder = new ItemHolder();
                holder.nameTextView = convertView.findViewById(R.id.item_deviceNameTextView);
                holder.addressTextView = convertView.findViewById(R.id.item_addressTextView);
                holder.rssiImageView = convertView.findViewById(R.id.item_rssiImageView);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // A device with no known name is shown as "n/a"; the address and signal icon are
            // always set.
            String name = item.name != null ? item.name : "n/a";
            holder.nameTextView.setText(name);
            holder.addressTextView.setText(item.device.getAddress());
            holder.rssiImageView.setImageResource(getSignalImage(item.rssi));
            return convertView;
        }


    }

    /**
     * Caches one row's three child views so recycled rows can be rebound without lookups.
     */
    private class ItemHolder {
        TextView nameTextView;
        TextView addressTextView;
        ImageView rssiImageView;
    }
}
