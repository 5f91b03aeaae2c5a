/*
 * Hosts the sport detail screen as four swipeable pages: day, week, month and year. A radio group
 * is kept in step with the pager in both directions. When the view is created, it logs a Mixpanel
 * event under a random ID kept in activity preferences and a Firebase screen view. Only then does
 * it build the page list and wire the listeners. The page list is shared by the pager adapter and
 * the page-change listener, which tells the old page it was deselected and the new page it was
 * selected. The navigation bar's share button hands off to whichever main activity hosts the
 * fragment.
 */
package com.zaltator.app.fragments.sport;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.sport.views.NewSportMonthFragment;
import com.zaltator.app.fragments.sport.views.NewSportWeekFragment;
import com.zaltator.app.fragments.sport.views.NewSportYearFragment;
import com.zaltator.app.fragments.sport.views.SportDayFragment;
import com.zaltator.app.utils.AppUtils;
import com.boAt.wearables.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SportFragment extends BaseFragment{
    /**
     * Passed to MixpanelAPI.getInstance as the project token.
     */
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    /**
     * Used both as the Mixpanel event name and as the preferences key that stores the distinct ID.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "SportsActivity";
    private MixpanelAPI mMixpanel;
    private FirebaseAnalytics mFirebaseAnalytics;

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;

    /**
     * Position of the page that last got onPageSelected; starts at 0 to match the day page shown
     * first.
     */
    private int mSelectedPage = 0;

    /**
     * Order must match the pager positions and the radio mapping: 0 day, 1 week, 2 month, 3 year.
     */
    final ArrayList<BaseFragment> mFragments = new ArrayList<>();

    public SportFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport;
    }

    @Override
    protected boolean shouldCreateNavigationBar(){
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Reads the stored ID, or creates and saves one, before Mixpanel identifies the user with
        // it.
        final String trackingDistinctId = getTrackingDistinctId();
        final String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        final String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        mMixpanel.identify(trackingDistinctId); // 본인ID로 식별
        mMixpanel.getPeople().identify(trackingDistinctId); // Mixpanel profile 명명

        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", date);
            props.put("time of the day", time);
            mMixpanel.track(MIXPANEL_DISTINCT_ID_NAME, props);

        } catch (JSONException e) {
            // Rethrown unchecked, so a JSON failure aborts view creation instead of being skipped.
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "SportsInfo");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SportsActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        mRadioGroup = findViewById(R.id.sliceView_radioGroup);
        mViewPager = findViewById(R.id.sportFragment_viewPager);

        // Only the day page gets arguments, and only the time value. If the incoming arguments
        // lack that key, getLong yields 0.
        Bundle args = new Bundle();
        if (getArguments()!=null)
            args.putLong("EXTRA_TIME_MILLIES", getArguments().getLong("EXTRA_TIME_MILLIES"));

        SportDayFragment albumsFragment = new SportDayFragment();
        albumsFragment.setArguments(args);

        // The list is a field that outlives the view, so it is cleared before refilling; otherwise
        // a recreated view would add four more pages.
        mFragments.clear();
        mFragments.add(albumsFragment);
        mFragments.add(new NewSportWeekFragment());
        mFragments.add(new NewSportMonthFragment());
        mFragments.add(new NewSportYearFragment());



        mViewPager.setAdapter(new MFragmentPagerAdapter(getChildFragmentManager()));
        // The limit counts pages on each side, so with four pages every page stays alive, not only
        // the neighbours of the current one.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mSelectedPage=0;
        // Checked before the listener is attached, so this initial check does not move the pager.
        mRadioGroup.check(R.id.sliceView_radioButton_day);

        // Radio to pager: each button selects its page. The pager's callback then checks the same
        // button again, which RadioGroup ignores, so the two listeners do not loop.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.sliceView_radioButton_day)
                {
                    mViewPager.setCurrentItem(0);
                }
                else if(checkedId == R.id.sliceView_radioButton_week)
                {
                    mViewPager.setCurrentItem(1);
                }
                else if(checkedId == R.id.sliceView_radioButton_month)
                {
                    mViewPager.setCurrentItem(2);
                }
                else if(checkedId == R.id.sliceView_radioButton_year)
                {
                    mViewPager.setCurrentItem(3);
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The previous page is told it lost focus before the radio group and the new page
                // are updated.
                if (mSelectedPage < mFragments.size())
                    mFragments.get(mSelectedPage).onPageDeselected();
                if(i == 0)
                {
                    mRadioGroup.check(R.id.sliceView_radioButton_day);
                }
                else if(i == 1)
                {
                    mRadioGroup.check(R.id.sliceView_radioButton_week);
                }
                else if(i == 2)
                {
                    mRadioGroup.check(R.id.sliceView_radioButton_month);
                }
                else if(i == 3)
                {
                    mRadioGroup.check(R.id.sliceView_radioButton_year);
                }

                // Guards against a position beyond the list; mSelectedPage changes only when the
                // new page was notified.
                if(i < mFragments.size()) {
                    mFragments.get(i).onPageSelected();
                    mSelectedPage = i;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private String getTrackingDistinctId() {
        // Preferences are private to the host activity, so the ID persists per activity across
        // launches.
        final SharedPreferences prefs = getActivity().getPreferences(0); // Context.MODE_PRIVATE
        String distinctId = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        if (distinctId == null) {
            distinctId = generateDistinctId();
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, distinctId);
            // commit writes synchronously, so the ID is stored before tracking uses it.
            editor.commit();
        }
        return distinctId;
    }

    private String generateDistinctId() {
        final Random r = new Random();
        byte[] randomBytes = new byte[32];
        r.nextBytes(randomBytes);
        // 32 random bytes encode to 43 Base64 characters, because padding and line breaks are
        // turned off.
        return Base64.encodeToString(randomBytes, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sends queued events before the fragment goes away. Nothing is sent if onViewCreated never
        // set mMixpanel.
        if (mMixpanel != null)
            mMixpanel.flush();
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar){
        super.onNavigationBarCreated(navigationBar);

        // 제목
        navigationBar.setTitle(R.string.exercise_detail);
        // 배경색
        navigationBar.setBackgroundColor(getResources().getColor(R.color.grd4));
        // The share button does nothing unless the host activity matches the type that
        // AppUtils.isSwatch selects.
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.new_share));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentActivity fragmentActivity = getActivity();

                if (AppUtils.isSwatch) {
                    if (fragmentActivity instanceof MainActivity2)
                        ((MainActivity2) fragmentActivity).onShareAction();
                }else {
                    if (fragmentActivity instanceof MainActivity)
                        ((MainActivity) fragmentActivity).onShareAction();
                }
            }
        });
        // true상태 표시바
        navigationBar.setFillStatusBar(true);
    }

    /**
     * Adapter over the shared list; FragmentStatePagerAdapter may destroy page fragments and
     * restore them from saved state.
     */
    private class MFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            // Only called when the FragmentManager has no fragment for this position yet.
            return mFragments.get(arg0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore, the superclass can return a fragment the FragmentManager
            // recreated instead of the one from getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Writes the live instance back into the list, so onPageSelected and onPageDeselected
            // reach the pages actually on screen.
            mFragments.set(position, (BaseFragment) fragment);
            return fragment;
        }
    }


}
