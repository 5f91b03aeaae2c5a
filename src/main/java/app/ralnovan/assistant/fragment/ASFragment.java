/*
 * Base fragment that builds its root view once and caches it, either from a layout id or from
 * code, and adds a navigation bar in front of it when a parent NavigationFragment has no bar of
 * its own. Resume, pause, hidden changes, the user-visible hint and the first global layout all
 * feed one appeared flag, so onViewAppeared and onViewDisappeared alternate. New fragments go
 * through the parent NavigationFragment when there is one; otherwise they are added or replaced
 * through this fragment's FragmentManager, with the back-stack name used as both tag and entry
 * name. On finish, the stored result code and bundle go to the callback that
 * presentFragmentForResult set, and one-shot flags choose between the slide-and-fade animations
 * and a motionless placeholder.
 */
package app.ralnovan.assistant.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.widget.NavigationBar;

import java.lang.ref.WeakReference;

public abstract class ASFragment extends Fragment implements IFragmentCallback {
    private static final String TAG = "ASFragment";
    /**
     * Gates the debug and info logging; the warning and error logs in finish are written whatever
     * its value.
     */
    protected boolean mDebug = false;

    /**
     * Transitions fade only between fully opaque and this value, so the faded side still shows at
     * 95% opacity.
     */
    private static final float ANIM_ALPHA_MIN = 0.95f;
    /**
     * Duration in milliseconds shared by the slide, the fade and the placeholder animation, so
     * they all end together.
     */
    private static final int ANIM_DUR = 400;

    /**
     * The larger factor gives the slide a sharper ease-out than the fade that runs alongside it.
     */
    static final Interpolator DECELERATE_QUINT = new DecelerateInterpolator(2.5f);
    static final Interpolator DECELERATE_CUBIC = new DecelerateInterpolator(1.5f);

    /**
     * Same values as the Activity result constants; RESULT_CANCELED is what a callback receives
     * when setResult was never called.
     */
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = -1;

    /**
     * Read from the fragment being presented: ADD adds it over the current one, ADD_HIDDEN also
     * hides the presenter, and REPLACE or any unknown value replaces.
     */
    public static final int PRESENT_MODE_ADD = 1;
    public static final int PRESENT_MODE_ADD_HIDDEN = 2;
    public static final int PRESENT_MODE_REPLACE = 3;

    /**
     * When true, onDestroyView drops the cached view so the next onCreateView builds a new one.
     * When false, the same view object is reused and detached from its old parent first.
     */
    protected boolean mDestroyView = true;

    protected View mContentView = null;
    /**
     * 当前的 Fragment 为根 Fragment 时，是否允许 finish 操作。
     */
    protected boolean mFinishEnableWhenAsRoot = false;

    /**
     * MIN_VALUE marks that no request code was set; it is passed to the callback unchanged.
     */
    protected int mRequestCode = Integer.MIN_VALUE;
    protected int mResultCode = RESULT_CANCELED;
    protected Bundle mResultData = null;
    /**
     * Receives the result in onFinish; while null, finishing delivers nothing.
     */
    protected IFragmentCallback mFragmentCallback = null;

    /**
     * Used both as the transaction tag and as the back-stack entry name, so a back-stack entry can
     * be mapped back to its fragment with findFragmentByTag.
     */
    protected String mBackStackName;
    protected boolean mDefaultAnimEnable = true;
    /**
     * One-shot flags: when one is false, onCreateAnimation returns the placeholder and then sets
     * both flags of that transit back to true, so turning animation off affects only the next
     * transition.
     */
    protected boolean mCloseEnterAnimated = true;
    protected boolean mCloseExitAnimated = true;
    protected boolean mOpenEnterAnimated = true;
    protected boolean mOpenExitAnimated = true;

    // navigation bar
    private boolean mHidesBackButton = false;
    private NavigationFragment mNavigationFragment = null;
    protected NavigationBar mNavigationBar = null;

    // tab bar
    protected boolean mHidesBottomBarWhenPushed;
    /**
     * Holds the tab bar host weakly so this fragment does not keep it alive; it is set only once,
     * by setupTabBarHost.
     */
    protected WeakReference<ITabBarHost> mTabBarHostWeak = null;

    public int presentMode = PRESENT_MODE_ADD;
    public boolean addToBackStack = true;

    /**
     * Set when a visibility hint arrives before the fragment has a host and a view; onResume then
     * replays the dispatch.
     */
    private boolean mNeedsDispatchVisibleHint = false;
    protected boolean mEditing;

    /**
     * Creates and installs an empty Bundle on first use, so callers can put values without a null
     * check.
     */
    public Bundle Arguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        return arguments;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Built lazily and reused for every placeholder this instance returns.
     */
    private Animation dummyAnimation = null;

    /**
     * Returns the cached view when there is one. Otherwise it builds the content, attaches any
     * navigation bar, caches the result and runs the onViewCreated() hook only for views built
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mContentView) {
            // True only under a NavigationFragment that reports no support navigation bar, so the
            // bar then lives inside this fragment's own view.
            if (shouldCreateNavigationBar()) {
                mNavigationBar = onCreateNavigationBar();
                if (mNavigationBar != null) onNavigationBarCreated(mNavigationBar);
            }

            // A non-zero layout id takes precedence; zero means the subclass builds the view in
            // onCreateViewInProgram.
            int controllerId = getLayoutId();
            View content;
            if (controllerId != 0) {
                content = inflater.inflate(controllerId, container, false);
            } else {
                content = onCreateViewInProgram(container, savedInstanceState);
            }
            if (content != null) {
                // A bar that already has a parent is not added again, because a view can belong to
                // only one parent.
                if (mNavigationBar != null && mNavigationBar.getParent() == null) {
                    // A LinearLayout receives the bar as its first child; any other root is
                    // wrapped in a RootLayout that positions the bar itself.
                    if (content instanceof LinearLayout) {
                        mContentView = content;
                        ((LinearLayout) content).addView(mNavigationBar, 0);
                    } else {
                        RootLayout rootView = new RootLayout(getContext());
                        rootView.wrap(mNavigationBar, content);
                        mContentView = rootView;
                    }
                } else {
                    mContentView = content;
                }
            } else {
                mContentView = null;
            }

            if (mContentView != null) {
                onViewCreated();
            }
        } else {
            if (mDebug) {
                Log.d(TAG, "onCreateView: get the content view from saved.");
            }
            // A reused view may still be attached to a previous container, and the fragment
            // manager cannot add a view that still has a parent.
            if (mContentView.getParent() != null) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            }
        }
        return mContentView;
    }

    /**
     * The default of null leaves the fragment without a view.
     */
    protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener removes itself on the first layout pass, so the onGlobalLayout hook runs
        // once per created view. This gives the appear check a second chance if the view was not
        // yet visible at resume.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ASFragment.this.onGlobalLayout();
            }
        });
    }

    protected void onViewCreated() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDebug) {
            Log.d(TAG, "onResume: ");
        }
        // Replays a hint dispatch that was deferred because the view did not exist yet.
        if (mNeedsDispatchVisibleHint) dispatchUserVisibleHint(getUserVisibleHint());
        // The flag keeps onViewAppeared from running again while the fragment is already marked as
        // appeared.
        if (!mViewAppeared && isFragmentVisible()) {
            onViewAppeared();
        }
    }

    protected void onGlobalLayout() {
        if (!mViewAppeared && isFragmentVisible()) {
            onViewAppeared();
        }
    }

    /**
     * Shared by every visibility path. Overrides of onViewAppeared and onViewDisappeared must call
     * super, because those are the only places it changes.
     */
    private boolean mViewAppeared;

    protected void onViewAppeared() {
        mViewAppeared = true;
        if (mDebug) {
            Log.i(TAG, "onViewAppeared: Fragment:" + this);
        }
    }

    protected void onViewDisappeared() {
        mViewAppeared = false;
        if (mDebug) {
            Log.i(TAG, "onViewDisappeared: Fragment:" + this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDebug) {
            Log.d(TAG, "onPause: " + this);
        }
        // Every pause ends an appeared period, so the next resume can raise onViewAppeared again.
        if (mViewAppeared) onViewDisappeared();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDestroyView) mContentView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Checks the chain of parents recursively. For example, a shown child whose ASFragment parent
     * is hidden returns false.
     */
    public boolean isFragmentVisible() {
        return isParentVisible() && getUserVisibleHint() && isVisible();
    }

    /**
     * An ASFragment parent checks its own parents in turn, while any other parent is checked only
     * at its own level.
     */
    public boolean isParentVisible() {
        boolean visible = true;
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (parentFragment instanceof ASFragment) {
                visible = ((ASFragment) parentFragment).isFragmentVisible();
            } else if (!parentFragment.getUserVisibleHint() || !parentFragment.isVisible()) {
                visible = false;
            }
        }
        return visible;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mDebug) {
            Log.d(TAG, "onHiddenChanged: hidden = " + hidden + ", " + getBackStackName());
        }
        if (hidden) {
            if (mViewAppeared) onViewDisappeared();
        } else {
            // Showing again counts only while the fragment is resumed and its hint is true;
            // otherwise onResume or a hint change raises the appearance later.
            if (isResumed() && getUserVisibleHint() && !mViewAppeared) onViewAppeared();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The change is measured before super stores the new hint, because afterwards both values
        // would be equal.
        boolean visibleChanged = getUserVisibleHint() != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is sent to children on every call, even when it did not change; only the appear
        // and disappear hook waits for a real change.
        dispatchUserVisibleHint(isVisibleToUser);
        if (visibleChanged) onUserVisibleHintChanged(isVisibleToUser);
    }

    protected void onUserVisibleHintChanged(boolean visible) {
        if (mDebug) {
            Log.i(TAG, "onUserVisibleHintChanged: " + this);
        }
        if (visible) {
            if (!mViewAppeared && isFragmentVisible()) {
                onViewAppeared();
            }
        } else {
            if (mViewAppeared) {
                onViewDisappeared();
            }
        }
    }

    /**
     * Passes the hint to child fragments found by their back-stack entry names, so only children
     * added to the child back stack under a matching tag receive it.
     */
    private void dispatchUserVisibleHint(boolean visible) {
        if (getHost() == null || getView() == null) {
            mNeedsDispatchVisibleHint = true;
            if (mDebug) {
                Log.e(TAG, "dispatchUserVisibleHint: fragment not attached.");
            }
            return;
        }
        mNeedsDispatchVisibleHint = false;
        FragmentManager fragmentManager = getChildFragmentManager();
        int entryCount = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < entryCount; ++i) {
            String tag = fragmentManager.getBackStackEntryAt(i).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                fragment.setUserVisibleHint(visible);
            }
        }
    }

    public void setFinishEnableWhenAsRoot(boolean finishEnableWhenAsRoot) {
        mFinishEnableWhenAsRoot = finishEnableWhenAsRoot;
    }

    public boolean onBackPressed() {
        // Under a NavigationFragment this returns false and leaves popping to it; otherwise it
        // tries finish().
        return isAttachedToNavigationFragment() ? false : finish();
    }

    protected boolean dispatchChildBackPressed() {
        // Sends the back press to the fragment on top of the child back stack and reports whether
        // that fragment handled it.
        ASFragment topFragment = getTopFragment(getChildFragmentManager());
        return topFragment != null && topFragment.onBackPressed();
    }

    public boolean finish() {
        return finish(false);
    }

    /**
     * Pops this fragment's back stack when allowed and reports whether it did. onFinish runs
     * before the pop, so the callback receives the result first.
     */
    public boolean finish(boolean immediately) {
        if (isAttachedToNavigationFragment()) {
            Log.w(TAG, "finish: This fragment is attached to NavigationFragment, please calling the method requireNavigationFragment().popFragment");
            return false;
        }
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            Log.e(TAG, "finish: Fragment  not associated with a fragment manager.");
            return false;
        }
        int entryCount = manager.getBackStackEntryCount();
        // The post-decrement compares the original count with zero and then checks whether exactly
        // one entry remains. With 0 entries the call refuses. With 1 entry, entryCount becomes 0,
        // so it pops only if mFinishEnableWhenAsRoot is set. With 2 entries it pops.
        if (entryCount-- <= 0 || (entryCount == 0 && !mFinishEnableWhenAsRoot)) {
            return false;
        }
        onFinish();
        if (immediately) {
            // Pops synchronously and returns whether something was popped; the other path
            // schedules the pop and reports true at once.
            return manager.popBackStackImmediate();
        }
        manager.popBackStack();
        return true;
    }

    /**
     * Delivers the request code together with whatever setResult stored last.
     */
    protected void onFinish() {
        if (mFragmentCallback != null) mFragmentCallback.onFragmentResult(mRequestCode, mResultCode, mResultData);
    }

    /**
     * Alpha goes from 1 to 1 over the shared duration, so the view stays unchanged on screen for
     * as long as a real transition lasts.
     */
    protected Animation getDummyAnimation() {
        if (dummyAnimation == null) {
            dummyAnimation = new AlphaAnimation(1.0f, 1.0f);
            dummyAnimation.setDuration(ANIM_DUR);
        }
        return dummyAnimation;
    }

    public void setCloseEnterAnimated(boolean closeEnterAnimated) {
        mCloseEnterAnimated = closeEnterAnimated;
    }

    public void setCloseExitAnimated(boolean closeExitAnimated) {
        mCloseExitAnimated = closeExitAnimated;
    }

    public void setOpenEnterAnimated(boolean openEnterAnimated) {
        mOpenEnterAnimated = openEnterAnimated;
    }

    public void setOpenExitAnimated(boolean openExitAnimated) {
        mOpenExitAnimated = openExitAnimated;
    }

    /**
     * X deltas are fractions of the view's own width, and Y stays at zero. For example, 1.0 to 0.0
     * slides in from one full width to the right. The set does not share its interpolator, so each
     * part keeps its own.
     */
    public static Animation makeOpenCloseAnimation(float fromXDelta, float toXDelta, float fromAlpha, float toAlpha) {
        AnimationSet set = new AnimationSet(false);

        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translate.setDuration(ANIM_DUR);
        translate.setInterpolator(DECELERATE_QUINT);
        set.addAnimation(translate);

        Animation alpha = new AlphaAnimation(fromAlpha, toAlpha);
        alpha.setDuration(ANIM_DUR);
        alpha.setInterpolator(DECELERATE_CUBIC);
        set.addAnimation(alpha);

        return set;
    }

    /**
     * Open enters from the right and pushes the old fragment out to the left. Close brings the old
     * fragment back from the left and moves the closing one out to the right. Each side fades
     * between 0.95 and 1.
     */
    public Animation onCreateOpenEnterAnimation() {
        return makeOpenCloseAnimation(1.0f, 0.0f, ANIM_ALPHA_MIN, 1.0f);
    }

    public Animation onCreateOpenExitAnimation() {
        return makeOpenCloseAnimation(0.0f, -1.0f, 1.0f, ANIM_ALPHA_MIN);
    }

    public Animation onCreateCloseEnterAnimation() {
        return makeOpenCloseAnimation(-1.0f, 0.0f, ANIM_ALPHA_MIN, 1.0f);
    }

    public Animation onCreateCloseExitAnimation() {
        return makeOpenCloseAnimation(0.0f, 1.0f, 1.0f, ANIM_ALPHA_MIN);
    }

    public boolean isDefaultAnimEnable() {
        return mDefaultAnimEnable;
    }

    public void setDefaultAnimEnable(boolean defaultAnimEnable) {
        mDefaultAnimEnable = defaultAnimEnable;
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A child leaving because its parent is being removed keeps still for the parent's
        // transition instead of running its own.
        if (!enter && getParentFragment() != null && getParentFragment().isRemoving()) {
            return getDummyAnimation();
        }
        if (mDefaultAnimEnable) {
            if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
                if (enter && mOpenEnterAnimated) {
                    return onCreateOpenEnterAnimation();
                } else if (!enter && mOpenExitAnimated) {
                    return onCreateOpenExitAnimation();
                } else {
                    // Both open flags are reset here, so an unanimated present affects only this
                    // one transition.
                    mOpenEnterAnimated = true;
                    mOpenExitAnimated = true;
                    return getDummyAnimation();
                }
            }
            if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
                if (enter && mCloseEnterAnimated) {
                    return onCreateCloseEnterAnimation();
                } else if (!enter && mCloseExitAnimated) {
                    return onCreateCloseExitAnimation();
                } else {
                    mCloseEnterAnimated = true;
                    mCloseExitAnimated = true;
                    return getDummyAnimation();
                }
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Makes the same choice as onCreateAnimation but leaves the one-shot flags unchanged. It
     * returns null when animation is off or the transit is neither open nor close.
     */
    public Animation onCreateBottomBarAnimation(int transit, boolean enter, boolean animated) {
        if (mDefaultAnimEnable && animated) {
            if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
                if (enter && mOpenEnterAnimated) {
                    return onCreateOpenEnterAnimation();
                } else if (!enter && mOpenExitAnimated) {
                    return onCreateOpenExitAnimation();
                } else {
                    return getDummyAnimation();
                }
            }
            if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
                if (enter && mCloseEnterAnimated) {
                    return onCreateCloseEnterAnimation();
                } else if (!enter && mCloseExitAnimated) {
                    return onCreateCloseExitAnimation();
                } else {
                    return getDummyAnimation();
                }
            }
        }
        return null;
    }

    public boolean isEditing() {
        return mEditing;
    }

    public void setEditing(boolean editing) {
        this.mEditing = editing;
    }

    /**
     * The id of the view this fragment's root sits in, or 0 before the root is attached;
     * presentFragment uses it to put the new fragment in the same container.
     */
    public int getContainerId() {
        return mContentView != null && mContentView.getParent() != null ? ((View) mContentView.getParent()).getId() : 0;
    }

    /**
     * Gives the root a generated id when it has none, so child fragments can be added into it by
     * id.
     */
    public int getChildContainerId() {
        if (mContentView == null) return 0;
        if (mContentView.getId() == View.NO_ID) {
            mContentView.setId(View.generateViewId());
        }
        return mContentView.getId();
    }

    /**
     * An empty or null name counts as unset. A name such as "HomeFragment:5" is then built from
     * the class name and a fresh generated id, and is kept, so later calls return the same name.
     */
    public String getBackStackName() {
        if (TextUtils.isEmpty(mBackStackName)) {
            mBackStackName = String.format("%s:%d", getClass().getSimpleName(), View.generateViewId());
        }
        return mBackStackName;
    }

    public void setBackStackName(String backStackName) {
        mBackStackName = backStackName;
    }

    /**
     * 跳转 ASFragment
     *
     * @param fragment ASFragment
     */
    public void presentFragment(ASFragment fragment) {
        presentFragment(fragment, true);
    }

    /**
     * 跳转 ASFragment
     *
     * @param fragment ASFragment
     */
    public void presentFragment(ASFragment fragment, boolean animated) {
        presentFragment(fragment, getContainerId(), animated);
    }

    /**
     * 跳转 AlertFragment
     *
     * @param fragment AlertFragment
     */
    public void presentAlertFragment(AlertFragment fragment, boolean animated) {
        // Shown through the child fragment manager under the class's simple name as tag.
        fragment.show(getChildFragmentManager(), AlertFragment.class.getSimpleName());
    }

    /**
     * Does nothing when no fragment manager is associated and no NavigationFragment is found.
     */
    public void presentFragment(ASFragment fragment, int containerId, boolean animated) {
        if (isAttachedToNavigationFragment()) {
            requireNavigationFragment().pushFragment(fragment, animated);
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                String backStackName = fragment.getBackStackName();
                // The presenter gets the open-exit flag and the new fragment the open-enter flag.
                // With animated false, each returns the placeholder once and then resets.
                setOpenExitAnimated(animated);
                fragment.setOpenEnterAnimated(animated);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                switch (fragment.presentMode) {
                    case PRESENT_MODE_ADD:
                    case PRESENT_MODE_ADD_HIDDEN:
                        transaction.add(containerId, fragment, backStackName);
                        if (fragment.presentMode == PRESENT_MODE_ADD_HIDDEN) {
                            // Hiding the presenter raises onHiddenChanged(true), which ends its
                            // appeared period.
                            transaction.hide(this);
                        }
                        break;
                    case PRESENT_MODE_REPLACE:
                    default:
                        transaction.replace(containerId, fragment, backStackName);
                        break;
                }
                if (fragment.addToBackStack) {
                    transaction.addToBackStack(backStackName);
                }
                transaction.commit();
                // Runs the commit at once, so the new fragment is in place when this method
                // returns.
                fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * 设置请求码，在启动fragment时需要调用setFragmentCallback方法进行绑定关联。
     *
     * @param requestCode 请求码
     */
    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    /**
     * 设置 Fragment 回调。
     *
     * @param fragmentCallback IFragmentCallback
     */
    public void setFragmentCallback(IFragmentCallback fragmentCallback) {
        mFragmentCallback = fragmentCallback;
    }

    /**
     * 回调对应的处理结果。
     *
     * @param requestResult   请求码
     * @param responseResult  结果码
     * @param extendedMessage 若有返回数据则会有数据，没有则会为null。
     */
    @Override
    public void onFragmentResult(int requestResult, int responseResult, Bundle extendedMessage) {

    }

    /**
     * Wires this fragment as the callback of the new one, so its onFragmentResult runs when that
     * fragment's finish calls onFinish. finish skips onFinish under a NavigationFragment.
     */
    public void presentFragmentForResult(int requestCode, ASFragment fragment) {
        fragment.setRequestCode(requestCode);
        fragment.setFragmentCallback(this);
        presentFragment(fragment, true);
    }

    /**
     * 设置返回码
     *
     * @param resultCode 返回码
     */
    protected void setResult(int resultCode) {
        // The code and the data are written together under the instance lock, and this overload
        // clears any earlier data.
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = null;
        }
    }

    /**
     * 携带结果返回
     *
     * @param resultCode 返回码
     * @param data       设置多余数据
     */
    protected void setResult(int resultCode, Bundle data) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }


    /**
     * return true if this fragment attached to NavigationFragment.
     *
     * @return true if this fragment attached to NavigationFragment.
     */
    public boolean isAttachedToNavigationFragment() {
        return getNavigationFragment() != null;
    }

    public boolean isHidesBackButton() {
        return mHidesBackButton;
    }

    public void setHidesBackButton(boolean hidesBackButton) {
        mHidesBackButton = hidesBackButton;
    }

    /**
     * Creates a bar only under a NavigationFragment that reports no support navigation bar of its
     * own.
     */
    protected boolean shouldCreateNavigationBar() {
        return getNavigationFragment() != null && !getNavigationFragment().hasSupportNavigationBar();
    }

    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(getContext());
    }

    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        if (isAttachedToNavigationFragment()) {
            requireNavigationFragment().configureNavigationBar(this);
        }
    }

    public NavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    public NavigationBar getSupportNavigationBar() {
        return isAttachedToNavigationFragment() ? requireNavigationFragment().getSupportNavigationBar() : null;
    }

    /**
     * Looks only at the direct parent and keeps the first NavigationFragment it finds.
     */
    @Nullable
    public NavigationFragment getNavigationFragment() {
        if (mNavigationFragment == null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof NavigationFragment) mNavigationFragment = (NavigationFragment) parentFragment;
        }
        return mNavigationFragment;
    }

    @NonNull
    public NavigationFragment requireNavigationFragment() {
        if (mNavigationFragment == null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof NavigationFragment) {
                mNavigationFragment = (NavigationFragment) parentFragment;
            } else {
                throw new IllegalStateException("Fragment " + this + " is not attached to a navigation fragment.");
            }
        }
        return mNavigationFragment;
    }

    /**
     * Only the first call takes effect, even if its referent is later cleared.
     */
    public void setupTabBarHost(ITabBarHost tabBarHost) {
        if (mTabBarHostWeak == null) {
            mTabBarHostWeak = new WeakReference<>(tabBarHost);
        }
    }

    public boolean hasBottomBar() {
        return isWeakReferenceValid(mTabBarHostWeak) && mTabBarHostWeak.get().getTabBar() != null;
    }

    public TabBar getBottomBar() {
        return hasBottomBar() ? mTabBarHostWeak.get().getTabBar() : null;
    }

    public boolean shouldHideSupportNavigationBar() {
        return false;
    }

    public boolean isHidesBottomBarWhenPushed() {
        return mHidesBottomBarWhenPushed;
    }

    public void setHidesBottomBarWhenPushed(boolean hidesBottomBarWhenPushed) {
        mHidesBottomBarWhenPushed = hidesBottomBarWhenPushed;
    }

    /**
     * Takes the last back-stack entry's name as a tag. It returns null for an empty stack, an
     * unknown tag or a fragment that is not an ASFragment.
     */
    public static ASFragment getTopFragment(FragmentManager parentFragmentManager) {
        int entryCount = parentFragmentManager.getBackStackEntryCount();
        if (entryCount > 0) {
            Fragment fragment = parentFragmentManager.findFragmentByTag(parentFragmentManager.getBackStackEntryAt(entryCount - 1).getName());
            if (fragment instanceof ASFragment) {
                return (ASFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Finds the first descendant view with the given ID, and returns its contentView.
     *
     * @param id The ID of the desired content view.
     * @return The view that has the given ID, or {@code null} if contentView was not created
     * or no such content view can be found.
     */
    @SuppressWarnings("unchecked")
    protected @Nullable
    <T extends View> T findViewById(@IdRes int id) {
        // Searches only this fragment's own root view, and returns null before that view is built.
        return mContentView != null ? mContentView.findViewById(id) : null;
    }

    /**
     * Return 0 to build the view in onCreateViewInProgram instead.
     */
    protected abstract int getLayoutId();

    /**
     * Silently drops the action when there is no activity, the activity is finishing or this
     * fragment is being removed.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !isRemoving()) {
            activity.runOnUiThread(action);
        }
    }

    public static boolean isWeakReferenceValid(WeakReference weakReference) {
        return weakReference != null && weakReference.get() != null;
    }

    /**
     * FrameLayout that pins the navigation bar to the top and offsets the content by the bar's
     * measured height.
     */
    class RootLayout extends FrameLayout {

        public RootLayout(@NonNull Context context) {
            super(context);
        }

        public void wrap(NavigationBar navigationBar, View content) {
            LayoutParams params = generateDefaultLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP;
            addView(navigationBar, params);
            // The bar is measured right away so its height can be used as the content's top
            // margin. The margin is set once, here.
            navigationBar.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int barHeight = navigationBar.getMeasuredHeight();

            params = generateDefaultLayoutParams();
            params.topMargin = barHeight;
            addView(content, params);
        }
    }
}
