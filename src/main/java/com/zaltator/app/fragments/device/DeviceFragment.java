/*
 * Runs the settings screen shown once a band is connected. It fills the name, version and status
 * labels from the shared BHDataManager device info. Taps on the unpair, firmware-upgrade and
 * find-device rows go to RemoveDeviceManager, a timed "newest version" message or the band's find
 * command. S_Tools.is_S_OR_Z picks the transport: when true, commands go through BHUartBinder and
 * return an int where nonzero means failure; otherwise they go through S_DataManager, whose result
 * is never checked. Events are sent to Mixpanel under a stored random distinct id and to Firebase
 * as screen-view events.
 */
package com.zaltator.app.fragments.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.camera.CameraFragment;
import com.zaltator.app.features.agps.uitls.AGpsPermissionHelper;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.device.contracts.DeviceContract;
import com.zaltator.app.fragments.device.presenters.DevicePresenter;
import com.zaltator.app.managers.RemoveDeviceManager;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.util.DeviceFunctionSupport;
import com.zaltator.protocol.util.DeviceInfoBean;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接设备成功后的界面
 *
 */
public class DeviceFragment extends BaseFragment implements DeviceContract.View, View.OnClickListener {

    /**
     * Preference key under which getTrackingDistinctId stores the Mixpanel distinct id, in the
     * activity's private preferences.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "DeviceSettingsFragment";

    /**
     * Cell ids set on the table cell models in onCreateTableViewModel and matched in the
     * delegate's click handlers to pick an action, so each value must stay distinct.
     */
    public final static int CELL_ID_REMOVE_DEVICE = 1;
    public final static int CELL_ID_FIRMWARE_UPGRADE = 2;
    public final static int CELL_ID_FIND_DEVICE = 3;
    public final static int CELL_ID_RESTOR_FACTORY = 4;

    /**
     * Given only to the take-photos cell, which onCreateTableViewModel adds when the device passes
     * its feature checks and the app is not in Swatch mode.
     */
    public final static int CELL_ID_TAKE_PHOTOS = 5;

    /**
     * Token passed to MixpanelAPI.getInstance in onViewCreated.
     */
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    private RemoveDeviceManager mRemoveDeviceManager;
    /**
     * Receives model, deviceVersion and mac when the firmware-upgrade row or cell is long-pressed.
     */
    private FmUpgradeManager mUpgradeController;

    private MixpanelAPI mMixpanel;

    private UITableView mTableView;

    private DevicePresenter mDevicePresenter;
    private UITableViewModel mTableViewModel = new UITableViewModel();

    private TextView tvStatus;
    private RelativeLayout relDeviceDetails,relUnpairDevice,relFirmwareUpgrade,relFindDevice;
    private TextView tvDeviceName,tvDeviceVersion,tvDeviceUnpair,tvDeviceUpgrade,tvDeviceFind;
    private DeviceFunctionSupport deviceFunctionSupport;
    private FirebaseAnalytics mFirebaseAnalytics;
    UITableViewCellModel deviceInfoCellModel;

    /**
     * On the S/Z path both values are set in onViewCreated, and model can also be set by
     * setValuestoTV; on the other path mac stays null.
     */
    private String mac,model;
    private String deviceName;
    private int deviceVersion;
    /**
     * Eight-character default used until the S/Z path reads the real value; AppUtils.isFunction
     * tests it at index 5 and 7 to decide which optional cells appear.
     */
    private String deviceVersionHigh="00000000";

    @Override
    protected int getLayoutId() {
        return R.layout.layout_device_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in view setup so onResume always finds an instance to start.
        mRemoveDeviceManager = new RemoveDeviceManager(this);
        mUpgradeController = new FmUpgradeManager(this);
        mDevicePresenter = new DevicePresenter(this);

        // getContext is usable here because onCreate runs after the fragment is attached.
        deviceFunctionSupport = new DeviceFunctionSupport(getContext());
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected View onCreateViewInProgram(ViewGroup parent, Bundle savedInstanceState) {
        mTableView.setBackgroundColor(getResources().getColor(R.color.home_background));

        return mTableView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // All labels must be bound before setValuestoTV runs at the end of this method, because it
        // writes to each of them.
        tvStatus=findViewById(R.id.tvStatus);
        tvDeviceName=findViewById(R.id.tvDeviceName);
        tvDeviceVersion=findViewById(R.id.tvDeviceVersion);
        tvDeviceVersion=findViewById(R.id.tvDeviceVersion);
        tvDeviceUnpair=findViewById(R.id.tvDeviceUnpair);
        tvDeviceUpgrade=findViewById(R.id.tvDeviceUpgrade);
        tvDeviceFind=findViewById(R.id.tvDeviceFind);

        relDeviceDetails=findViewById(R.id.relDeviceDetails);
        // All four rows share one listener, and the onClick switch dispatches on the view id.
        relDeviceDetails.setOnClickListener(this::onClick);

        relUnpairDevice=findViewById(R.id.relUnpairDevice);
        relUnpairDevice.setOnClickListener(this::onClick);

        relFirmwareUpgrade=findViewById(R.id.relFirmwareUpgrade);
        relFirmwareUpgrade.setOnClickListener(this::onClick);

        relFindDevice=findViewById(R.id.relFindDevice);
        relFindDevice.setOnClickListener(this::onClick);

        // A long press waits 3000 ms on a one-shot Timer and then runs the real upgrade check on
        // the UI thread; returning true consumes the press so the normal click handler does not
        // also fire.
        relFirmwareUpgrade.setOnLongClickListener(new View.OnLongClickListener(){
            public boolean onLongClick(View v){
                final java.util.Timer upgradeTimer = new java.util.Timer();
                upgradeTimer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling ends the timer's background thread once its single task has
                        // run.
                        upgradeTimer.cancel();
                        runOnUiThread(()-> mUpgradeController.checkNewVersionAndUpgrade(model,deviceVersion,mac));
                    }
                }, 3000);
                return true;
            }
        });


        // The same stored id is used for event identity and for the people profile, so repeat
        // visits count as one user.
        final String distinctId = getTrackingDistinctId();
        //track date from the day user successfully connection to device happened
        String DATE_FORMAT_1 = "dd-MM-yyyy";
        // Date and time are formatted as two separate strings in the device locale, and both go on
        // the "DeviceActivity" event.
        String date = new SimpleDateFormat(DATE_FORMAT_1, Locale.getDefault()).format(new Date());
        String DATE_FORMAT_2 = "HH:mm:ss";

        //track time from the day user successfully connection to device happened
        String hour = new SimpleDateFormat(DATE_FORMAT_2, Locale.getDefault()).format(new Date());

        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        mMixpanel.identify(distinctId);
        mMixpanel.getPeople().identify(distinctId);
        try{
            JSONObject props = new JSONObject();
            props.put("date of the day", date);
            props.put("time of the day", hour);
            mMixpanel.track("DeviceActivity", props);

        } catch (JSONException e) {
            // A JSON failure becomes an unchecked exception, so view setup stops rather than
            // sending a partial event.
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }


        // Read before setValuestoTV so its null fallback applies to the value from the shared
        // manager.
        deviceName = BHDataManager.getInstance().deviceInfoExtension.getDeviceName();

        setValuestoTV(BHDataManager.getInstance().deviceInfoExtension);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "EnterToDeviceConnection");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DeviceActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // On the S/Z path the version comes from DeviceInfoBean's static extension, while mac, the
        // high version and the model come from BHDataManager. On the other path a new extension is
        // built from the context and overwrites the name and version; mac and model are not set
        // there.
        if(S_Tools.is_S_OR_Z) {
            deviceVersion = DeviceInfoBean.deviceInfoExtension.getDeviceVersion();
            mac = BHDataManager.getInstance().deviceInfoExtension.getMacAddress();
            deviceVersionHigh=BHDataManager.getInstance().deviceInfoExtension.getDeviceVersionHigh();
            // dev_model is turned into a String only when present, so model otherwise keeps
            // whatever setValuestoTV assigned.
            if (BHDataManager.getInstance().deviceInfoExtension.getDeviceInfo().dev_model != null)
                model = new String(BHDataManager.getInstance().deviceInfoExtension.getDeviceInfo().dev_model);
        }
        else {
            BHDeviceInfoExtension deviceInfoExtension = BHDeviceInfoExtension.newInstance(getContext());
            deviceName = deviceInfoExtension.getDeviceName();
            deviceVersion = deviceInfoExtension.getDeviceVersion();
        }

    }

    /**
     * Always shows the connected status and the three action labels; the name and version labels
     * are filled only when an extension is given and, for the version, only when it reports a
     * model.
     */
    private void setValuestoTV(BHDeviceInfoExtension deviceInfoExtension) {
        tvStatus.setText(getString(R.string.device_connected));
        // Placeholder so later string comparisons on deviceName in onCreateTableViewModel never
        // see null.
        if (deviceName == null)
            deviceName = "deviceName";


        if (deviceInfoExtension != null) {
            tvDeviceName.setText(deviceInfoExtension.getDeviceName());
            //set version option
            if (deviceInfoExtension.getDeviceInfo().dev_model != null) {
                model =new String(deviceInfoExtension.getDeviceInfo().dev_model);
                // The version label is the model's fifth character, then ".1.", then the integer
                // version: a model "ABCD3XYZ" with version 12 shows "v 3.1.12". The model must
                // have at least five characters or substring throws.
                String versionMode=model.substring(4,5)+".1.";
                tvDeviceVersion.setText(StringUtils.format("v %s%d", versionMode, deviceInfoExtension.getDeviceVersion()));
            }
        }
        tvDeviceUnpair.setText(getText(R.string.device_unbind));
        tvDeviceUpgrade.setText(getText(R.string.dfu_upgrade));

        tvDeviceFind.setText(getString(R.string.device_find_your_band));



    }

    /**
     * Returns the same id on every call after the first: a missing id is generated and written
     * with commit, which writes synchronously, before it is returned.
     */
    private String getTrackingDistinctId() {
        final SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        String currentUserId = sharedPreferences.getString(MIXPANEL_DISTINCT_ID_NAME, null);

        if (currentUserId == null) {
            currentUserId = generateDistinctId();
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, currentUserId);
            editor.commit();
        }
        return currentUserId;
    }

    /**
     * Draws 32 random bytes; Base64 with NO_WRAP and NO_PADDING turns them into a single
     * 43-character line (44 characters minus one '=').
     */
    private String generateDistinctId() {
        final Random random = new Random();
        final byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        return Base64.encodeToString(randomBytes, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        // The share button forwards to MainActivity2 in Swatch mode and to MainActivity otherwise;
        // the instanceof checks make it do nothing under any other host activity.
        bar.setTitle(R.string.settings_device);
        bar.setRightButtonDrawable(getResources().getDrawable(R.drawable.new_share));
        bar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if(AppUtils.isSwatch){
                    if(activity instanceof MainActivity2){
                        ((MainActivity2)activity).onShareAction();
                    }
                }else{
                    if(activity instanceof MainActivity){
                        ((MainActivity)activity).onShareAction();
                    }
                }
            }
        });
        bar.setFillStatusBar(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting here and stopping in onPause keeps the remove manager active only while the
        // screen is in the foreground.
        mRemoveDeviceManager.start();
    }

    @Override
    public void onPause(){
        super.onPause();
        mRemoveDeviceManager.stop();
        // The presenter is stopped together with the remove manager when the screen leaves the
        // foreground.
        mDevicePresenter.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Sends queued Mixpanel events before the fragment goes away; the null check covers a
        // destroy that happens before onViewCreated assigned the client.
        if (mMixpanel != null) {
            mMixpanel.flush();
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Each time the screen appears, the cached device info is passed on first, and then the
        // presenter is asked to read the info again from the device.
        updateDeviceInfo(BHDataManager.getInstance().deviceInfoExtension);
        mDevicePresenter.readDeviceInfo();
    }

    /**
     * Builds two sections: a header section with a value1-style device cell whose detail is just
     * "v ", and an action section holding, in order, the optional take-photos cell, remove device,
     * firmware upgrade and the optional find-device cell. It logs through mFirebaseAnalytics, so
     * it must run after onViewCreated has assigned it.
     */
    private void onCreateTableViewModel() {
        UITableViewSectionModel section = mTableViewModel.appendNewSectionModel();
        section.setSectionHeaderTitle(getString(R.string.device_connected));

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ConnectedWithDevice");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DeviceConnection");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        deviceInfoCellModel = new UITableViewCellModel();
        deviceInfoCellModel.setViewType(UITableViewCell.VIEW_TYPE_VALUE1);
        deviceInfoCellModel.setTitleText(getText(R.string.settings_device));
        deviceInfoCellModel.setDetailText("v ");
        section.addCellModel(deviceInfoCellModel);



        UITableViewSectionModel section2 = mTableViewModel.appendNewSectionModel();

        // deviceName must be non-null here because the equals calls below are made on it.
        if (deviceName == null)
            deviceName = "deviceName";

        // Take photos appears when feature index 5 is set, the name is one of the two listed
        // names, or deviceFunctionSupport.setDeviceType accepts the name, and never in Swatch
        // mode. Because || short-circuits, setDeviceType runs only when the earlier checks fail.
        if ((AppUtils.isFunction(deviceVersionHigh, 5) || deviceName.equals("WELTBILD FIT") || deviceName.equals("ABYX FIT SMART") ||  deviceFunctionSupport.setDeviceType(deviceName))&& !AppUtils.isSwatch) {
            UITableViewCellModel takePhotosController = new UITableViewCellModel();
            takePhotosController.setCellId(CELL_ID_TAKE_PHOTOS);
            takePhotosController.setTitleText(getString(R.string.take_photos));
            section2.addCellModel(takePhotosController);
        }

        UITableViewCellModel removeDeviceCell = new UITableViewCellModel();
        removeDeviceCell.setCellId(CELL_ID_REMOVE_DEVICE);
        removeDeviceCell.setTitleText(getText(R.string.device_unbind));
        section2.addCellModel(removeDeviceCell);

        UITableViewCellModel firmwareHupgradeCell = new UITableViewCellModel();
        firmwareHupgradeCell.setCellId(CELL_ID_FIRMWARE_UPGRADE);
        firmwareHupgradeCell.setTitleText(getText(R.string.dfu_upgrade));
        section2.addCellModel(firmwareHupgradeCell);

        // Find device is added when feature index 7 is set, setDeviceType accepts the name, the
        // name matches the listed one, or the non-S/Z transport is in use.
        if (AppUtils.isFunction(deviceVersionHigh, 7) || deviceFunctionSupport.setDeviceType(deviceName) ||deviceName.equals("WELTBILD FIT")||!S_Tools.is_S_OR_Z ) {
            UITableViewCellModel findDeviceCell = new UITableViewCellModel();
            findDeviceCell.setCellId(CELL_ID_FIND_DEVICE);
            findDeviceCell.setTitleText(getString(R.string.device_find_your_band));
            section2.addCellModel(findDeviceCell);

            UITableViewCellModel restorFactoryCoel = new UITableViewCellModel();
            restorFactoryCoel.setCellId(CELL_ID_RESTOR_FACTORY);
            restorFactoryCoel.setTitleText(getText(R.string.device_restore_factory));
        }
    }

    private UITableViewDataSource onCreateDataSource() {
        // The adapter reads the same mTableViewModel that the delegate looks up by index path, so
        // a tapped row always maps to the cell model that drew it.
        return new TableViewDataSourceAdapter(mTableViewModel) {};
    }

    private UITableViewDelegate onCreateTableViewDelegate() {
        return new UITableViewDelegate() {
            @Override
            public void onTableViewCellClicked(UITableView tableView,
                                               UITableViewCell cell, NSIndexPath indexPath) {
                // The action is chosen only by the clicked cell's id; an id that matches no branch
                // does nothing.
                UITableViewCellModel tableViewCellModel = mTableViewModel
                        .cellModelAtIndexPath(indexPath);
                int cellId = tableViewCellModel.getCellId();
                if (cellId == CELL_ID_REMOVE_DEVICE) {
                    onRemoveConnectedDevice();
                } else if (cellId == CELL_ID_FIRMWARE_UPGRADE) {
                    // A short tap shows the checking progress and, one second later, dismisses it
                    // and shows the device_upgrade_newest message; the version check itself runs
                    // only from a long press.
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "FirmwareUpgrade Clicked");
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DeviceActivity");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
                    showProgressWithMessage(R.string.device_upgrade_checking);
                    new java.util.Timer().schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            runOnUiThread(() -> ToastUtils.toast(getContext(), R.string.device_upgrade_newest));

                        }
                    }, 1000);
                    return;
                } else if (cellId == CELL_ID_FIND_DEVICE) {
                    if (S_Tools.is_S_OR_Z)  {
                        // A nonzero result from findDevice means the command failed: a failure
                        // event and a toast are sent and no alert is shown. Zero leads to the
                        // confirmation sheet.
                        if (BHUartBinder.getInstance().findDevice() != 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "FindDevice Failed");
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DeviceActivity");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
                            ToastUtils.toast(getContext(), "Failed to find your smart band.");
                            return;
                        } else {
                            showFindDeviceAlert();
                        }
                    }
                    else
                        S_DataManager.getInstance().findBand();
                } else if (cellId == CELL_ID_RESTOR_FACTORY) {
                    onRestoreFactory();
                }else if(cellId == CELL_ID_TAKE_PHOTOS){
                    // When the helper returns false the tap ends here and the camera screen is not
                    // pushed.
                    boolean permission = AGpsPermissionHelper.requestCamaresPermission(mActivity);
                    if(!permission)return;

                    requireNavigationFragment().pushFragment(new CameraFragment(),true);
                }
            }

            @Override
            public boolean onTableViewCellLongClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                UITableViewCellModel tableViewCellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
                int cellId = tableViewCellModel.getCellId();
                // A long press on the upgrade cell waits three seconds and then runs the upgrade
                // check on the UI thread; the base delegate's return value decides whether the
                // press is consumed.
                if (cellId == CELL_ID_FIRMWARE_UPGRADE) {
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(()-> mUpgradeController.checkNewVersionAndUpgrade(model,deviceVersion,mac));
                        }
                    }, 3000);
                }

                return super.onTableViewCellLongClicked(tableView, cell, indexPath);
            }
        };
    }

    /**
     * Records the disconnect in Mixpanel, with no properties, and in Firebase before handing
     * removal to RemoveDeviceManager.
     */
    private void onRemoveConnectedDevice() {
        mMixpanel.track("DeviceDisconnected", null);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "DeviceDisconnected");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DeviceActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        mRemoveDeviceManager.tryingRemoveDevice();
    }

    private void showFindDeviceAlert() {
        ActionSheet as = new ActionSheet(getContext());
        as.setMessage(R.string.device_find_device_message);
        // A single OK action with a null handler, so the sheet only tells the user that the band
        // was signalled.
        AlertAction action = new AlertAction(0,getString(R.string.btn_OK),null);
        as.addAlertAction(action);
        as.show(true);
    }

    private void onRestoreFactory() {
        // Stops with a toast when neither transport reports a live connection; one connected
        // transport is enough to go on.
        if(!BHUartBinder.getInstance().isConnected() && !S_DataManager.getInstance().connectOk()){
            ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
            return;
        }
        // A different warning is shown when BHUartBinder reports that a data sync is in progress.
        int messageResid = BHUartBinder.getInstance().isSyncingData() ? R.string.device_restore_factory_message_when_syncing : R.string.device_restore_factory_message;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(messageResid);
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On the S/Z path a zero result leaves the screen and then shows the success
                // toast, and a nonzero result shows the failure toast and stays. The other path
                // sends the command without checking a result; the dialog is dismissed in every
                // case.
                if(S_Tools.is_S_OR_Z) {
                    if (BHUartBinder.getInstance().sendRestoreFactory() != 0) {
                        ToastUtils.toast(getContext(), "Failed to restore factory Settings.");
                    } else {
                        popOut();
                        ToastUtils.toast(getContext(), "Factory Settings restored successfully.");
                    }
                }
                else
                    S_DataManager.getInstance().sendRestoreFactory();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void updateDeviceInfo(BHDeviceInfoExtension deviceInfo) {
    }
    /**
     * Handles the rows bound in onViewCreated, mirroring the table delegate: find device and the
     * short-tap firmware check behave the same, and unpair goes to onRemoveConnectedDevice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.relFindDevice:
                if (!S_Tools.is_S_OR_Z) {
                    S_DataManager.getInstance().findBand();
                }
                else {
                    // As in the table delegate, a nonzero result is a failure that logs, shows a
                    // toast and returns before the alert.
                    int ret=BHUartBinder.getInstance().findDevice();
                    if (ret != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "FindDevice Failed");
                        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DeviceActivity");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
                        ToastUtils.toast(getContext(), "Failed to find your smart band.");
                        return;
                    } else {
                        /**
                         * Prompt box
                         */
                        showFindDeviceAlert();

                    }
                }

                break;
            case R.id.relFirmwareUpgrade:
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "FirmwareUpgrade Clicked");
                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DeviceActivity");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
                showProgressWithMessage(R.string.device_upgrade_checking);
                // The timer cancels itself after its one run, which ends its thread, before the
                // progress dialog is dismissed and the message is shown.
                final java.util.Timer checkTimer = new java.util.Timer();
                checkTimer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        checkTimer.cancel();
                        dismissProgressDialog();
                        runOnUiThread(() -> ToastUtils.toast(getContext(), R.string.device_upgrade_newest));

                    }
                }, 1000);
                break;
            case R.id.relUnpairDevice:
                onRemoveConnectedDevice();
                break;
        }
    }

    /**
     * Returning true asks BaseFragment to hide its support navigation bar for this screen.
     */
    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}
