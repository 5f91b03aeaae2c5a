/*
 * Shows the About screen with its own navigation bar and a share button. The button forwards to
 * the host activity's onShareAction, and AppUtils.isSwatch selects whether that host is
 * MainActivity2 or MainActivity. onActivityCreated fills in the installed version name and code,
 * and a serial line built from the token stored in MainActivity2. It also adds a quick multi-tap
 * gesture on the version text.
 */
package com.zaltator.app.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.utils.AppUtils;
import com.boAt.wearables.R;

public class AboutFragment extends BaseFragment {

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);

        navigationBar.setTitle(R.string.about_title);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.new_share));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the fragment is detached, activity is null and neither instanceof check
                // matches, so the tap does nothing.
                FragmentActivity activity = getActivity();
                if (AppUtils.isSwatch){
                    if (activity instanceof MainActivity2){
                        ((MainActivity2) activity).onShareAction();
                    }
                }else {
                    if (activity instanceof MainActivity){
                        ((MainActivity) activity).onShareAction();
                    }
                }

            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView appVersionTv = findViewById(R.id.about_appversion);
        final TextView appSerialTv = findViewById(R.id.about_appsl);

        // Fallback values that are shown as "--" and 0 when the package lookup throws
        // NameNotFoundException.
        int verCode = 0;
        String verName = "--";
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            verCode = info.versionCode;
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersionTv.setText(getString(R.string.about_app_version, verName, verCode));

        String fcmToken = MainActivity2.fcm_tokenKey;
        // The serial line is shown only when a token is present
        if(fcmToken.contentEquals("null")){
            appSerialTv.setVisibility(View.GONE);
        }else{
            appSerialTv.setVisibility(View.VISIBLE);
            // The shown text is the resource text, a space, and then the token.
            appSerialTv.setText(getResources().getText(R.string.about_app_serial)+" "+fcmToken);

        }
        appVersionTv.setOnClickListener(new View.OnClickListener() {
            int clickCount = 0;
            long lastClickTime = 0;
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // A tap more than 1000 ms after the previous one restarts the count at 1, and a
                // closer tap adds one.
                if (now - lastClickTime > 1000) {
                    clickCount = 1;
                } else {
                    clickCount++;
                }
                lastClickTime = now;
                // Taps at 0, 500, 900, 1300, 1700, 2100 and 2500 ms make the count 7 on the last
                // tap, which calls openReleaseFragment. The count is not reset after that, so each
                // further quick tap calls it again.
                if (clickCount > 6) {
                    openReleaseFragment();
                }
            }
        });
    }

    private void openReleaseFragment(){
    }
}
