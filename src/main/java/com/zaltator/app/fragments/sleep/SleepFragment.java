/*
 * Hosts the sleep screen: day, week, month and year pages sit in a ViewPager kept in step with a
 * radio group, and a navigation-bar share button hands off to the host activity. On view creation,
 * it records a Mixpanel event under a distinct id kept in the activity's preferences and logs a
 * Firebase Analytics screen view. Page changes reach the child fragments as onPageDeselected on
 * the old page and onPageSelected on the new one. mFragments is shared with the pager adapter,
 * which swaps in the instances it actually shows.
 */
package com.zaltator.app.fragments.sleep;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.sleep.views.NewSleepDayFragment;
import com.zaltator.app.fragments.sleep.views.NewSleepMonthFragment;
import com.zaltator.app.fragments.sleep.views.NewSleepWeekFragment;
import com.zaltator.app.fragments.sleep.views.NewSleepYearFragment;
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

public class SleepFragment extends BaseFragment
{
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;

    /**
     * Index of the page last sent onPageSelected, so the next change knows which page to deselect.
     */
    private int mSelectedPage = 0;

    /**
     * List order fixes the mapping used by both listeners: 0 day, 1 week, 2 month, 3 year.
     */
    final ArrayList<BaseFragment> mFragments = new ArrayList<>();

    /**
     * Preferences key under which the generated distinct id is stored.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "SleepActivity";
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private MixpanelAPI mMixpanel;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_sleep;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated()
    {
        super.onViewCreated();

        String distinctId = getTrackingDistinctId();
        // Both strings use the device's default locale and become the event's properties below.
        String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String currentTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        mMixpanel = MixpanelAPI.getInstance(this.getContext(), MIXPANEL_TOKEN);
        // The same id is given to the event identity and the people profile, so both match across
        // launches.
        mMixpanel.identify(distinctId);
        mMixpanel.getPeople().identify(distinctId);

        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", currentDate);
            props.put("time of the day", currentTime);
            mMixpanel.track("SleepActivity", props);
        } catch (JSONException e) {
            // A JSON failure is rethrown as an unchecked exception rather than skipping the event.
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "SleepInformation");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SleepActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        mRadioGroup = findViewById(R.id.sliceView_radioGroup);
        mViewPager = findViewById(R.id.sleepDetailFragment_viewPager);

        // Only EXTRA_TIME_MILLIES is forwarded, and only to the day page. If arguments exist
        // without that key, getLong yields 0; with no arguments, the day page gets an empty
        // bundle.
        Bundle args = new Bundle();
        if (getArguments() != null)
        {
            args.putLong("EXTRA_TIME_MILLIES",
                    getArguments().getLong("EXTRA_TIME_MILLIES"));
        }

        NewSleepDayFragment dayFragment = new NewSleepDayFragment();
        dayFragment.setArguments(args);
        // Clearing keeps the list at four pages if the view is created again for the same fragment
        // instance.
        mFragments.clear();
        mFragments.add(dayFragment);

        mFragments.add(new NewSleepWeekFragment());
        mFragments.add(new NewSleepMonthFragment());
        mFragments.add(new NewSleepYearFragment());

        MFragmentPagerAdapter adapter =
                new MFragmentPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(adapter);
        // A limit equal to the page count keeps all four pages alive while switching.
        mViewPager.setOffscreenPageLimit(mFragments.size());

        // The day button is checked before the listener is attached, so this check does not move
        // the pager.
        mSelectedPage = 0;
        mRadioGroup.check(R.id.sliceView_radioButton_day);

        // The radio and page listeners drive each other. The loop stops because checking the
        // already-checked button and selecting the current item both return early.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.sliceView_radioButton_day)
                {
                    mViewPager.setCurrentItem(0);
                } else if (checkedId == R.id.sliceView_radioButton_week)
                {
                    mViewPager.setCurrentItem(1);
                } else if (checkedId == R.id.sliceView_radioButton_month)
                {
                    mViewPager.setCurrentItem(2);
                } else if (checkedId == R.id.sliceView_radioButton_year)
                {
                    mViewPager.setCurrentItem(3);
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                if (mSelectedPage < mFragments.size())
                {
                    mFragments.get(mSelectedPage).onPageDeselected();
                }

                if (position == 0)
                {
                    mRadioGroup.check(R.id.sliceView_radioButton_day);
                }
                else
                if (position == 1)
                {
                    mRadioGroup.check(R.id.sliceView_radioButton_week);
                }
                else
                if (position == 2)
                {
                    mRadioGroup.check(R.id.sliceView_radioButton_month);
                }
                else
                if (position == 3)
                {
                    mRadioGroup.check(R.id.sliceView_radioButton_year);
                }

                if (position < mFragments.size())
                {
                    mFragments.get(position).onPageSelected();
                }
                // Recorded after the new page is notified, so the next change deselects it.
                mSelectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    @Override
    protected void onViewAppeared()
    {
        super.onViewAppeared();

        // When the screen reappears, the pager's current item is re-read and that page is told it
        // is selected again; no page is deselected.
        mSelectedPage = mViewPager.getCurrentItem();
        if (mSelectedPage < mFragments.size())
        {
            mFragments.get(mSelectedPage).onPageSelected();
        }
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar)
    {
        super.onNavigationBarCreated(navigationBar);

        navigationBar.setTitle(R.string.sleep_title);

        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.new_share));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                FragmentActivity fragmentActivity = getActivity();
                // AppUtils.isSwatch picks which activity class handles sharing; if the host is not
                // that class, the tap does nothing.
                if(AppUtils.isSwatch) {
                    if (fragmentActivity instanceof MainActivity2) {
                        MainActivity2 activity = (MainActivity2) fragmentActivity;
                        activity.onShareAction();
                    }
                } else {
                    if (fragmentActivity instanceof MainActivity) {
                        MainActivity activity = (MainActivity) fragmentActivity;
                        activity.onShareAction();
                    }
                }
            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar()
    {
        return true;
    }

    private class MFragmentPagerAdapter extends FragmentStatePagerAdapter
    {
        private MFragmentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        @NonNull
        public Fragment getItem(int position)
        {
            return mFragments.get(position);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            // After state restore, the manager may return a restored fragment instead of the one
            // from getItem. Writing it back keeps mFragments pointing at the page on screen, so
            // selection callbacks reach it. Every page must be a BaseFragment for the cast to
            // succeed.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, (BaseFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
    /**
     * Reads the id from the activity's private preferences. On first use, it generates the id and
     * stores it with commit, which writes synchronously. The fragment must be attached, since
     * getActivity is dereferenced.
     */
    private String getTrackingDistinctId() {
        SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        String distinctId = pref.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        if (distinctId == null) {
            distinctId = generateDistinctId();
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(MIXPANEL_DISTINCT_ID_NAME, distinctId);
            edit.commit();
        }
        return distinctId;
    }

    /**
     * 32 random bytes encoded as Base64 without padding or line breaks give a 43-character id.
     */
    private String generateDistinctId() {
        Random r = new Random();
        byte[] bytes = new byte[32];
        r.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends any queued Mixpanel events before the fragment is destroyed.
        if (mMixpanel != null) {
            mMixpanel.flush();
        }
    }
}
