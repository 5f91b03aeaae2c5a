/*
 * On a fresh start it adds a NavigationFragment rooted at HomeFragment to the container; on
 * recreation it looks up the restored one. It then registers with S_DataManager and creates the
 * presenter and Bluetooth delegate that the lifecycle hooks forward to. Back presses go to the
 * navigation stack first, and the A-GPS methods cut that stack back to its root before pushing.
 * Activity results feed the Bluetooth delegate and, for the sign-in request code, the Google Fit
 * flag; permission results go through EasyPermissions, and S_DataManager save results become
 * toasts on the UI thread.
 */
package com.zaltator.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.helper.ActivityHelper;
import app.ralnovan.assistant.utils.StatusBarUtils;
import app.ralnovan.openshare.OpenShareHelper;
import app.ralnovan.openshare.OpenShareSheet;
import app.ralnovan.openshare.wxapi.WxShareEntry;

import com.zaltator.app.assistant.SoundEffectHelper;
import com.zaltator.app.features.agps.fragments.AGpsFragment;
import com.zaltator.app.fragments.HomeFragment;
import com.zaltator.app.managers.BluetoothDelegate;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.s.data.S_DataManager;
import com.boAt.wearables.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.zzh;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.zaltator.protocol.googlefit.GoogleFitSync;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The circle-menu home (chosen with the home-page switch): one navigation stack with HomeFragment
 * at its root, from which every other screen is pushed. It runs MainPresenter, the Bluetooth-off
 * guard and the sound effects the way MainActivity does.
 */
public class MainActivity2 extends AppCompatActivity implements EasyPermissions.PermissionCallbacks,
        BluetoothDelegate.BluetoothStateCallback, S_DataManager.onBack {

    /** The push token shown on the About page; the text "null" until the messaging service gets one. */
    public static String fcm_tokenKey = "null";

    /**
     * Used both for sign-in and for the fitness permission request in handleSignInResult, so both
     * answers come back through onActivityResult to handleSignInResult.
     */
    private static final int GOOGLE_SIGN_IN = 10;

    private NavigationFragment mNavigationFragment;
    private BluetoothDelegate mBluetoothDelegate;
    private MainPresenter mMainPresenter;
    /**
     * Keeps the state between back presses that onTwicePressedToFinish needs.
     */
    private final ActivityHelper mActivityHelper = new ActivityHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        StatusBarUtils.setStatusBarTransparent(this, true);
        Logger.d("#### MainActivity2 onCreate");

        // Only on a fresh start: after recreation the fragment manager restores the old fragment,
        // and adding another would put a second stack in the container.
        if (savedInstanceState == null) {
            mNavigationFragment = NavigationFragment.wrapWithRootFragment(new HomeFragment());
            // commitNow attaches the fragment before onCreate goes on.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main2_container, mNavigationFragment)
                    .commitNow();
        } else {
            mNavigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.main2_container);
        }

        // Paired with removeOnBack in onDestroy, so the manager drops this activity when it is
        // destroyed.
        S_DataManager.getInstance().setOnBack(this);
        mMainPresenter = new MainPresenter(this);
        // Published in a static field; each new instance of this activity overwrites it.
        AppUtils.mMainPresenter = mMainPresenter;
        mMainPresenter.onCreate();
        mBluetoothDelegate = new BluetoothDelegate(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBluetoothDelegate.onStart();
        mMainPresenter.onStart();
        // Sound effects are loaded on each start and released through the static destroy on each
        // stop.
        SoundEffectHelper.getInstance().load(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBluetoothDelegate.onStop();
        mMainPresenter.onStop();
        SoundEffectHelper.destroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        S_DataManager.getInstance().removeOnBack(this);
        mMainPresenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The navigation stack gets the press first; true means it handled it.
        if (mNavigationFragment != null && mNavigationFragment.onBackPressed()) {
            return;
        }
        // As on MainActivity: the first back only arms the second, and the app goes to the
        // background instead of finishing.
        if (!mActivityHelper.onTwicePressedToFinish()) {
            moveTaskToBack(false);
            return;
        }
        // Reached only when onTwicePressedToFinish returns true; the default back handling then
        // runs.
        super.onBackPressed();
    }

    /** Shares a screenshot: through the system chooser, else the in-app share sheet. */
    public void onShareAction() {
        String bitmapPath = null;
        try {
            // insertImage stores the capture in MediaStore and returns its URI as a string, or
            // null. An exception also leaves null, and in either case the in-app sheet is used
            // instead.
            bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(),
                    OpenShareHelper.captureScreen(this), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmapPath != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(bitmapPath));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "分享"));
        } else {
            // 1 is WxShareEntry.SCENE_TIMELINE; the screen is captured again because the first
            // bitmap was not kept.
            WxShareEntry entry = new WxShareEntry(1);
            entry.sharedBitmap = OpenShareHelper.captureScreen(this);
            OpenShareSheet sheet = new OpenShareSheet();
            sheet.show(this, entry);
        }
    }

    /** Brings the A-GPS screen to the top of the stack. */
    public void showAGpsFragment() {
        ASFragment top = mNavigationFragment.getTopFragment();
        // Does nothing when A-GPS is already on top; otherwise the stack is cut back to its root
        // before the push, so the A-GPS screen lies directly above the root.
        if (!(top instanceof AGpsFragment)) {
            mNavigationFragment.popToRoot(false);
            mNavigationFragment.pushFragment(new AGpsFragment(), true);
        }
    }

    /** Brings the A-GPS screen to the top and hands it the band's request (1 open, 2 stop, 3 cancel). */
    public void showAgpsFragment(int action, int sportType) {
        ASFragment top = mNavigationFragment.getTopFragment();
        // An A-GPS screen already on top receives the new request instead of a second one being
        // pushed.
        if (top instanceof AGpsFragment) {
            ((AGpsFragment) top).setRequestAction(action, sportType, true);
        } else {
            mNavigationFragment.popToRoot(false);
            mNavigationFragment.pushFragment(AGpsFragment.create(action, sportType), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate sees every result, whatever the request code.
        if (mBluetoothDelegate != null) mBluetoothDelegate.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SIGN_IN) {
            handleSignInResult(data);
        }
    }

    /** Google Fit sign-in from the app settings, as MainActivity.handleSignInResult. */
    public void handleSignInResult(Intent data) {
        GoogleSignInResult result = zzh.getSignInResultFromIntent(data);
        try {
            // A null or unsuccessful result turns the Google Fit flag off.
            if (result != null && result.isSuccess()) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // Throws ApiException when the task failed; the catch below then leaves the flag
                // unchanged.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Asks for missing fitness permissions, but the flag is set to true right after
                // without waiting for that answer.
                if (!GoogleSignIn.hasPermissions(account, GoogleFitSync.getInstance().getFitnessOptions())) {
                    GoogleSignIn.requestPermissions(this, GOOGLE_SIGN_IN, account,
                            GoogleFitSync.getInstance().getFitnessOptions());
                }
                com.zaltator.protocol.UserDefaults.setGoogleFit(MyApplication.getInstance(), true);
            } else {
                com.zaltator.protocol.UserDefaults.setGoogleFit(MyApplication.getInstance(), false);
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions calls back onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the system settings dialog; other denials are dropped.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onBluetoothStateChanged(boolean isEnabled) {
    }

    @Override
    public void onExitWhenBleDisabled() {
        // Called by the Bluetooth delegate; closing this activity is the whole response.
        finish();
    }

    @Override
    public void onSuccess() {
        // runOnUiThread lets S_DataManager report from any thread while the toast is shown on the
        // main thread.
        runOnUiThread(() -> Toast.makeText(this, R.string.settings_saving_success, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onFaile() {
        runOnUiThread(() -> Toast.makeText(this, R.string.settings_saving_failed, Toast.LENGTH_SHORT).show());
    }
}
