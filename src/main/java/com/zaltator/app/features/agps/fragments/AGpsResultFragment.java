/*
 * Shows one track result in two tabbed pages, a detail page and a track page, both built from the
 * AgpsResultData passed in the fragment arguments. create stores that data as a parcelable
 * argument, and onCreate reads it back and builds an AgpsResultPresenter. The presenter's onStart
 * and onStop follow the fragment's. onViewCreated sets the title and wires the share and back
 * buttons, then rebuilds the page list and binds it to the pager and tabs. The page count comes
 * from the tab title array, so mFragments must hold pages in the same order as mTabTitleRes.
 */
package com.zaltator.app.features.agps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ralnovan.assistant.widget.ViewPagerExt;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.presenters.AgpsResultPresenter;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.AppUtils;
import com.boAt.wearables.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class AGpsResultFragment extends BaseFragment implements AgpsResultPresenter.AGpsResultView {

    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    private TextView mTitleTv;
    private TabLayout mTabLayout;
    private ViewPagerExt mViewPagerExt;

    /**
     * Rebuilt on every onViewCreated; index 0 is the speed/detail page and index 1 is the track
     * page, matching mTabTitleRes.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<>();
    private int[] mTabTitleRes = new int[]{R.string.agps_result_tab_detail, R.string.agps_result_tab_track};

    private AgpsResultPresenter mResultPresenter;
    private AgpsResultData mAgpsResultData;

    public static AGpsResultFragment create(AgpsResultData resultData) {
        AGpsResultFragment resultFragment = new AGpsResultFragment();
        // onCreate reads the data back under the same key, so instances need to come from this
        // factory.
        resultFragment.Arguments().putParcelable(ARGUMENT_RESULT_DATA, resultData);
        return resultFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgpsResultData = (AgpsResultData) Arguments().getParcelable(ARGUMENT_RESULT_DATA);
        mResultPresenter = new AgpsResultPresenter(this, mAgpsResultData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mTitleTv = findViewById(R.id.agps_result_tv_title);
        mTitleTv.setText(mAgpsResultData.sportName(getContext()));

        findViewById(R.id.agps_result_btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // A static flag decides which activity class is expected to handle sharing. If the
                // hosting activity is not of that class, the click does nothing.
                if (AppUtils.isSwatch){
                    if (activity instanceof MainActivity2){
                        ((MainActivity2)activity).onShareAction();
                    }
                }else {
                    if (activity instanceof MainActivity){
                        ((MainActivity)activity).onShareAction();
                    }
                }
            }
        });

        findViewById(R.id.agps_result_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.popBackStack();
            }
        });

        mTabLayout = findViewById(R.id.agps_result_tabLayout);
        mViewPagerExt = findViewById(R.id.agps_result_viewPager);
        mViewPagerExt.setPagingEnabled(true);

        // Clearing first keeps a recreated view from appending a second copy of each page.
        mFragments.clear();

        mFragments.add(AgpsResultSpeedFragment.create(mAgpsResultData));

        mFragments.add(AgpsResultTrackFragment.create(mAgpsResultData));

        mViewPagerExt.setAdapter(new PagerAdapter(getChildFragmentManager()));
        // Setting the limit to the page count (2) keeps both pages alive while the user switches
        // between tabs.
        mViewPagerExt.setOffscreenPageLimit(mFragments.size());
        // The tabs take their labels from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPagerExt);
        // TabLayout.setTabTextColors takes the normal color first and the selected color second,
        // so unselected tabs are white.
        mTabLayout.setTabTextColors(Color.WHITE, getColor(R.color.color_agps_tab_text));
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        mResultPresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mResultPresenter.onStop();
    }

    /**
     * Serves the pages already built in mFragments instead of creating them, through the child
     * fragment manager passed in by onViewCreated.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the title array (2), so getItem asks mFragments for positions 0
            // and 1.
            return mTabTitleRes.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getText(mTabTitleRes[position]);
        }
    }

}
