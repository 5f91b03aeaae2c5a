/*
 * Keeps a stack of child ASFragments in a swipe-back container, using the child FragmentManager's
 * back stack with each entry's name equal to the fragment's tag, and keeps mCurTopFragment in step
 * with it. Push and pop calls run a transaction, then show or hide an optional support navigation
 * bar and the host's tab bar based on each fragment's hide flags. A back stack listener,
 * registered only between onResume and onPause, refreshes the top fragment, shows the tab bar when
 * only the root is left and finishes the container when the stack is empty. The inner layout gives
 * child views margins that leave room for the bars and filters touches so the root and a ViewPager
 * parent keep their own gestures. The swipe listener drags the previous fragment and the bars with
 * a parallax offset and pops when the swipe completes.
 */
package app.ralnovan.assistant.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.anims.SimpleAnimationListener;
import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.utils.ViewUtils;
import app.ralnovan.assistant.widget.NavigationBar;
import app.ralnovan.assistant.widget.SwipeBackLayout;

public class NavigationFragment extends ASFragment {

    private static final String TAG = "NavigationFragment";
    /**
     * Starting value for mSwipeParallax, the fraction of the previous fragment's width by which it
     * trails the swipe.
     */
    private static final float DEFAULT_PARALLAX = 0.3f;
    /**
     * Starting value for mRootSwipeEnable; while it is true the root itself can be swiped, and
     * finishing that swipe finishes the whole container.
     */
    private static final boolean DEFAULT_SWIPE_BACK_ENABLE = true;

    /**
     * Optional bar shared by all children; while it is null every support bar step is skipped
     * through hasSupportNavigationBar or a MOVE_NONE movement.
     */
    private NavigationBar mSupportNavigationBar = null;
    private boolean mRootSwipeEnable = DEFAULT_SWIPE_BACK_ENABLE;
    /**
     * When true, shouldShowBottomBar decides for every non-root child from this container's own
     * mHidesBottomBarWhenPushed, not from the child's; onCreate sets that flag to true, so by
     * default every pushed child hides the bar.
     */
    private boolean mForceHideBottomBarWhenPushed = true;
    private NavigationLayout mNavigationLayout = null;
    /**
     * Back stack entry 0; it gets no automatic back button, always counts as showing the bottom
     * bar, and decides which swipe and touch rules apply.
     */
    private ASFragment mRootFragment = null;
    /**
     * Set directly by push and pop before their transactions run, because commits run later, and
     * set again by the back stack listener once they have run.
     */
    private ASFragment mCurTopFragment = null;
    private boolean mAutoCreateBackButton = true;
    private Drawable mBackIcon;
    private CharSequence mBackTitle;
    private float mSwipeParallax = DEFAULT_PARALLAX;

    /**
     * Fires after each change to the child back stack, including pops the system back press starts
     * outside popFragment.
     */
    private FragmentManager.OnBackStackChangedListener childBackStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getChildFragmentManager();
            int stackCount = fm.getBackStackEntryCount();
            if (stackCount > 0) {
                mCurTopFragment = getTopFragment();
            }
            // A count of 1 means only the root is left, so the tab bar comes back; a count of 0
            // means even the root entry was popped and the container closes itself.
            if (stackCount == 1) {
                onBackToRootFragment();
            } else if (stackCount == 0) {
                finish();
            }
        }
    };

    /**
     * Installed on each non-root child's back button by configureNavigationBar; popFragment
     * refuses to act when only the root is left.
     */
    private View.OnClickListener onBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popFragment(true);
        }
    };

    /**
     * The root must be set before onActivityCreated, because a fresh start adds it to the stack
     * only there.
     */
    public static NavigationFragment wrapWithRootFragment(ASFragment fragment) {
        NavigationFragment nav = new NavigationFragment();
        nav.setRootFragment(fragment);
        return nav;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This same flag also decides the bottom bar for every non-root child while
        // mForceHideBottomBarWhenPushed is true.
        setHidesBottomBarWhenPushed(true);
        // A title given through setBackTitle before onCreate is kept; the string resource is only
        // a default.
        if (mBackTitle == null) {
            mBackTitle = getText(R.string.lookgps_back);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected View onCreateViewInProgram(ViewGroup mContentView, Bundle savedInstanceState) {
        // The layout is both this fragment's view and the child container: its generated id is
        // returned by getChildContainerId, and its addView override gives each child view its bar
        // margins.
        mNavigationLayout = new NavigationLayout(getContext());
        mNavigationLayout.setId(View.generateViewId());
        // Swipe starts enabled; setSwipeBackEnable only has an effect from this point on, because
        // it checks mNavigationLayout for null.
        mNavigationLayout.setSwipeEnable(true);
        mNavigationLayout.addSwipeListener(new NavSwipeBackListener());
        return mNavigationLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // On a fresh start the stored root becomes back stack entry 0; after a restore the manager
        // has rebuilt the children and stack, so adding the root again would put a second copy on
        // top.
        if (savedState == null) {
            if (mRootFragment != null) {
                setupRootFragment(mRootFragment);
            }
        } else {
            // if fragment restored by FragmentManager, get root fragment.
            mRootFragment = fetchRootFragment();
            // mCurTopFragment is not saved with the state, so it is read back from the restored
            // children.
            mCurTopFragment = getTopFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final FragmentManager fm = getChildFragmentManager();
        // Registered only while resumed; while paused, mCurTopFragment depends on the values push
        // and pop set directly.
        fm.addOnBackStackChangedListener(childBackStackListener);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
    }

    @Override
    public void onPause() {
        super.onPause();
        getChildFragmentManager().removeOnBackStackChangedListener(childBackStackListener);
    }

    @Override
    public boolean onBackPressed() {
        // The stack gets the press first; the ASFragment default runs only when the root is alone.
        if (dispatchChildBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected boolean dispatchChildBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        // With more than one entry the top fragment may consume the press; otherwise it is popped
        // with animation, and true is returned either way so the press never leaves this
        // container.
        if (fm.getBackStackEntryCount() > 1) {
            if (!mCurTopFragment.onBackPressed()) {
                popFragment(true);
            }
            return true;
        }
        return false;
    }

    public float getSwipeParallax() {
        return mSwipeParallax;
    }

    public void setSwipeParallax(float swipeParallax) {
        this.mSwipeParallax = swipeParallax;
    }

    private boolean isAttachedToViewPager() {
        // Only a direct ViewPager parent counts; a ViewPager further up the tree returns false.
        return mNavigationLayout.getParent() != null && (mNavigationLayout.getParent() instanceof ViewPager);
    }

    /**
     * 放弃父控件焦点（拦截事件）
     *
     * 尝试解决ViewPager中fragment的侧滑冲突
     * 如果fragment依附着ViewPager存在，那么强制禁用ViewPager的事件拦截
     */
    private void requestParentDisallowInterceptTouchEvent() {
        // ViewGroup passes the request up to each ancestor, and the framework clears it on the
        // next ACTION_DOWN, which is why the touch handlers repeat it for each event.
        final ViewParent parent = mNavigationLayout.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    public boolean hasSupportNavigationBar() {
        return mSupportNavigationBar != null;
    }

    @Override
    public NavigationBar getSupportNavigationBar() {
        return mSupportNavigationBar;
    }

    public void setSupportNavigationBar(NavigationBar navigationBar) {
        this.mSupportNavigationBar = navigationBar;
    }

    /**
     * When false, configureNavigationBar leaves every child's back button as the child set it.
     */
    public void setAutoCreateBackButton(boolean autoCreateBackButton) {
        this.mAutoCreateBackButton = autoCreateBackButton;
    }

    public Drawable getBackIcon() {
        return mBackIcon;
    }

    public void setBackIcon(Drawable backDrawable) {
        this.mBackIcon = backDrawable;
    }

    public CharSequence getBackTitle() {
        return mBackTitle;
    }

    public void setBackTitle(CharSequence backTitle) {
        this.mBackTitle = backTitle;
    }

    /**
     * Skips the root, children that hide their back button and children with no navigation bar; a
     * drawable or title the child already set is kept, while the click listener is always replaced
     * with onBackListener.
     */
    void configureNavigationBar(final ASFragment fragment) {
        if (mAutoCreateBackButton && fragment != mRootFragment && !fragment.isHidesBackButton()) {
            final NavigationBar navBar = fragment.getNavigationBar();
            if (navBar != null) {
                if (navBar.getBackButtonDrawable() == null) {
                    if (mBackIcon != null) {
                        navBar.setBackButtonDrawable(mBackIcon);
                    } else {
                        // The built-in resource is used only when neither the child nor the
                        // container supplied an icon.
                        navBar.setBackButtonDrawable(R.drawable.as_btn_toolbar_back);
                    }
                }
                // The container's title is copied only when the child's is empty and the
                // container's is not.
                if (TextUtils.isEmpty(navBar.getBackButtonTitle()) && !TextUtils.isEmpty(mBackTitle)){
                    navBar.setBackButtonTitle(mBackTitle);
                }
                navBar.setBackButtonOnClickListener(onBackListener);
            }
        }
    }

    @Override
    public int getChildContainerId() {
        return mNavigationLayout.getId();
    }

    /**
     * Entry 0 is the root because setupRootFragment used its back stack name as both the tag and
     * the entry name; returns null when the stack is empty or no fragment has that tag.
     */
    protected ASFragment fetchRootFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
            if (fragmentManager.findFragmentByTag(entry.getName()) != null) {
                return (ASFragment) fragmentManager.findFragmentByTag(entry.getName());
            }
        }
        return null;
    }

    /**
     * 设置根Fragment，仅在尚未设置根fragment时生效
     */
    protected void setRootFragment(ASFragment rootFragment) {
        // The first call wins, so later calls cannot replace a root, including one set through
        // wrapWithRootFragment.
        if (mRootFragment == null) {
            mRootFragment = rootFragment;
        }
    }

    public ASFragment getRootFragment() {
        return mRootFragment;
    }

    private void setupRootFragment(ASFragment rootFragment) {
        // Set before the commit, which runs later, so a push made right after this still has a top
        // fragment to hide.
        mCurTopFragment = rootFragment;
        // The root appears without an enter animation.
        rootFragment.setOpenEnterAnimated(false);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Tag and entry name are the same string; fetchRootFragment, getPreFragment and
        // popToFragment all find fragments by an entry name through findFragmentByTag.
        transaction.add(getChildContainerId(), rootFragment, rootFragment.getBackStackName());
        transaction.addToBackStack(rootFragment.getBackStackName());
        // commitAllowingStateLoss lets the transaction go ahead even after the state is saved, in
        // which case it may be missing after a restore.
        transaction.commitAllowingStateLoss();
        // The root's own flag is cleared as well, even though shouldShowBottomBar already returns
        // true for the root.
        rootFragment.setHidesBottomBarWhenPushed(false);
    }

    /**
     * 入栈
     */
    public int pushFragment(ASFragment target, boolean animated) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // The previous top is hidden, not removed, so its view and state remain; popping the entry
        // undoes both the hide and the add.
        ASFragment pre = mCurTopFragment;
        transaction.hide(pre);
        pre.setOpenExitAnimated(animated);
        // Set before the transaction runs, so willAddView, which runs when the child view is
        // added, sizes the margins for the new top, and the bar updates below judge the new top.
        mCurTopFragment = target;
        target.setOpenEnterAnimated(animated);

        transaction.add(getChildContainerId(), target, target.getBackStackName());
        transaction.addToBackStack(target.getBackStackName());

        // Because the transaction is added to the back stack, the returned value identifies that
        // back stack entry.
        int index =  transaction.commitAllowingStateLoss();

        // Bars are animated straight after the commit, not after the transaction, so they move
        // together with the fragment transition.
        if (hasSupportNavigationBar()) {
            animateSupportNavigationBar(FragmentTransaction.TRANSIT_FRAGMENT_OPEN, pre, target, animated);
        }
        if (hasBottomBar()) {
            updateBottomBar(FragmentTransaction.TRANSIT_FRAGMENT_OPEN, pre, target, animated);
        }
        return index;
    }

    /**
     * 入栈，并请求获取结果
     */
    public void pushFragmentForResult(int requestCode, ASFragment target, boolean animated) {
        // Request code and callback are set before pushFragment replaces mCurTopFragment, so the
        // callback is the fragment that was on top when the call was made.
        target.setRequestCode(requestCode);
        target.setFragmentCallback(mCurTopFragment);
        pushFragment(target, animated);
    }

    /**
     * 出栈，此方法会进行动画(如果需要){@link #shouldShowBottomBar}
     */
    public boolean popFragment(boolean animated) {
        FragmentManager fm = getChildFragmentManager();
        // never pop the root fragment
        if (fm.getBackStackEntryCount() <= 1) {
            Log.d(TAG, "popFragment: disallow popping the root fragment");
            return false;
        }

        final ASFragment pre = mCurTopFragment;
        pre.setCloseExitAnimated(animated);
        // The leaving fragment is told first, then its entry is popped.
        pre.onFinish();
        fm.popBackStack();
        // popBackStack runs later, so the count is still the old one and the entry at count minus
        // 2 is the fragment under the one being popped: with [root, A, B], count 3 gives index 1,
        // which is A.
        ASFragment target = getPreFragment();
        target.setCloseEnterAnimated(animated);
        mCurTopFragment = target;

        if (hasSupportNavigationBar()) {
            animateSupportNavigationBar(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, pre, target, animated);
        }
        if (hasBottomBar()) {
            updateBottomBar(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, pre, target, animated);
        }
        return true;
    }

    public void popToFragment(ASFragment fragment, boolean animated) {
        popToFragment(fragment.getBackStackName(), animated);
    }

    /**
     * Does nothing when no fragment has the tag or when the target is already on top; only the
     * former top gets onFinish, and fragments between it and the target are popped without that
     * call.
     */
    public void popToFragment(String tag, boolean animated) {
        FragmentManager fm = getChildFragmentManager();
        final ASFragment target = (ASFragment) fm.findFragmentByTag(tag);
        if (target == null) {
            Log.e(TAG, "popToFragment: Fragment with name ["+tag+"] is not found in the back stack.");
            return;
        }
        if (target == mCurTopFragment) {
            return;
        }
        target.setCloseEnterAnimated(animated);

        ASFragment from = mCurTopFragment;
        from.setCloseExitAnimated(animated);
        from.onFinish();
        mCurTopFragment = target;
        // Flag 0 keeps the named entry and pops every entry above the most recent entry with that
        // name.
        fm.popBackStack(tag, 0);

        if (hasSupportNavigationBar()) {
            animateSupportNavigationBar(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, from, target, animated);
        }
        if (hasBottomBar()) {
            updateBottomBar(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, from, target, animated);
        }
    }

    public void popToRoot(boolean animated) {
        FragmentManager fm = getChildFragmentManager();
        // Only acts when something sits above the root and the root is known.
        if (fm.getBackStackEntryCount() > 1 && mRootFragment != null) {
            popToFragment(mRootFragment, animated);
        }
    }

    public void onBackToRootFragment() {
        if (hasBottomBar()) {
            mTabBarHostWeak.get().showTabBar(true, true);
        }
    }

    public ASFragment getTopFragment() {
        FragmentManager fm = getChildFragmentManager();
        // Returns the fragment the child manager holds for the view id of mContentView.
        return (ASFragment) fm.findFragmentById(mContentView.getId());
    }

    /**
     * Returns the entry just below the top, or null for a stack of 0 or 1 entries; for a count of
     * 3 it reads index 1.
     */
    public ASFragment getPreFragment() {
        final FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 1) {
            int preIndex = count - 2;
            final String tag = fm.getBackStackEntryAt(preIndex).getName();
            return (ASFragment) fm.findFragmentByTag(tag);
        }
        return null;
    }

    public boolean isForceHideBottomBarWhenPushed() {
        return mForceHideBottomBarWhenPushed;
    }

    public void setForceHideBottomBarWhenPushed(boolean forceHideBottomBarWhenPushed) {
        this.mForceHideBottomBarWhenPushed = forceHideBottomBarWhenPushed;
    }

    private int getTabBarHeight() {
        if (hasBottomBar()) {
            return mTabBarHostWeak.get().getTabBarHeight();
        }
        return 0;
    }

    /**
     * The root always shows the bar. With the force flag on, every other target follows this
     * container's flag, which onCreate sets to true, so the result is false; with it off, a child
     * whose own flag is false shows the bar.
     */
    private boolean shouldShowBottomBar(ASFragment target) {
        if (target == mRootFragment) {
            return true;
        }
        return mForceHideBottomBarWhenPushed ? !mHidesBottomBarWhenPushed : !target.mHidesBottomBarWhenPushed;
    }

    private boolean needsShowBottomBar(ASFragment target) {
        // Acts only on a change: the bar must currently be hidden and the target must want it.
        return getBottomBar().isHidden() && (target == mRootFragment || shouldShowBottomBar(target));
    }

    private boolean needsHideBottomBar(ASFragment target) {
        return !getBottomBar().isHidden() && (target != mRootFragment && !shouldShowBottomBar(target));
    }

    /**
     * Showing uses the incoming fragment's animation and hiding uses the outgoing fragment's, so
     * each fragment controls the bar's motion on its own side of the transition.
     */
    private void updateBottomBar(int transition, ASFragment pre, ASFragment target, boolean animated) {
        if (needsShowBottomBar(target)) {
            Animation animation = target.onCreateBottomBarAnimation(transition, true, animated);
            mTabBarHostWeak.get().showTabBar(true, animation);
        } else if (needsHideBottomBar(target)){
            Animation animation = pre.onCreateBottomBarAnimation(transition, false, animated);
            if (animation != null) {
                // The bar is captured when the listener is made and set to GONE when the hide
                // animation ends, so it stops taking layout space.
                animation.setAnimationListener(new SimpleAnimationListener() {
                    final TabBar target = NavigationFragment.this.getBottomBar();

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                    }
                });
            }
            mTabBarHostWeak.get().showTabBar(false, animation);
        }
    }

    private int getSupportNavBarHeight() {
        if (mSupportNavigationBar == null) {
            return 0;
        } else {
            // Before the first layout the height is 0, so the bar is measured right away and its
            // measured height is returned.
            if (mSupportNavigationBar.getHeight() == 0) {
                mSupportNavigationBar.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return mSupportNavigationBar.getMeasuredHeight();
        }
    }

    private boolean shouldShowSupportNavBar(ASFragment target) {
        return !target.shouldHideSupportNavigationBar();
    }

    private boolean needsShowSupportNavBar(ASFragment target) {
        // Anything other than VISIBLE, INVISIBLE included, counts as hidden, so showing is
        // considered.
        if (mSupportNavigationBar.getVisibility() == View.VISIBLE) {
            return false;
        }
        return !target.shouldHideSupportNavigationBar();
    }

    private boolean needsHideSupportNavBar(ASFragment target) {
        if (mSupportNavigationBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        return target.shouldHideSupportNavigationBar();
    }

    /**
     * The bottom bar animation hook also supplies the top bar animation. On show the bar is made
     * visible before animating; on hide it stays visible until the animation ends, or goes GONE at
     * once when there is no animation.
     */
    private void animateSupportNavigationBar(int transition, ASFragment pre, ASFragment target, boolean animated) {
        if (needsShowSupportNavBar(target)) {
            Animation animation = target.onCreateBottomBarAnimation(transition, true, animated);
            mSupportNavigationBar.setVisibility(View.VISIBLE);
            if (animation != null) {
                mSupportNavigationBar.startAnimation(animation);
            }
        } else if (needsHideSupportNavBar(target)) {
            Animation animation = pre.onCreateBottomBarAnimation(transition, false, animated);
            if (animation != null) {
                animation.setAnimationListener(new SimpleAnimationListener(){
                    final View target = mSupportNavigationBar;

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                    }
                });
                mSupportNavigationBar.startAnimation(animation);
            } else {
                mSupportNavigationBar.setVisibility(View.GONE);
            }
        }
    }

    public boolean isSwipeBackEnable() {
        // False before onCreateViewInProgram has built the layout.
        return mNavigationLayout != null && mNavigationLayout.isSwipeEnable();
    }

    public void setSwipeBackEnable(boolean swipeBackEnable) {
        // Calls made before the layout exists are dropped, and onCreateViewInProgram turns swipe
        // on again when it builds the layout.
        if (mNavigationLayout != null) {
            mNavigationLayout.setSwipeEnable(swipeBackEnable);
        }
    }

    public boolean isRootSwipeEnable() {
        return mRootSwipeEnable;
    }

    public void setRootSwipeEnable(boolean rootSwipeEnable) {
        // Read by the layout's touch handlers on each event, so a change applies from the next
        // event.
        this.mRootSwipeEnable = rootSwipeEnable;
    }

    /**
     * 自定义的侧滑返回ViewGroup，
     * 给侧滑添加一些额外的控制
     * 1. 如果根Fragment被禁用了侧滑，那么同样会被拦截事件
     * 2. 增加了依附在ViewPager的处理，目的是为了解决和ViewPager的侧滑冲突
     */
    class NavigationLayout extends SwipeBackLayout {
        public NavigationLayout(Context context) {
            super(context);
            // left edge
            setEdgeTrackingEnabled(1);
        }

        /**
         * Each child view is given margins when added: with a tab bar of 56 px and no bottom
         * padding the bottom margin is 56, and 0 when the current top hides the bar; the top
         * margin is worked out the same way from the support bar. Margins are set only here, when
         * the view is added.
         */
        void willAddView(View child, ViewGroup.LayoutParams params) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) params;
            if (flp == null) {
                flp = generateDefaultLayoutParams();
            }

            if (hasBottomBar() && shouldShowBottomBar(mCurTopFragment)) {
                flp.bottomMargin = getTabBarHeight() + getPaddingBottom();
            } else {
                flp.bottomMargin = 0;
            }

            if (hasSupportNavigationBar() && shouldShowSupportNavBar(mCurTopFragment)) {
                flp.topMargin = getSupportNavBarHeight() + getPaddingTop();
            } else {
                flp.topMargin = 0;
            }

            child.setLayoutParams(flp);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            willAddView(child, params);
            // Passes the layout params just set on the child, not the caller's original params.
            super.addView(child, index, child.getLayoutParams());
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Inside a ViewPager, a non-root top claims the gesture from the pager before the
            // swipe logic sees it, while the root never intercepts so the pager can page; outside
            // a ViewPager only the root with root swipe disabled is blocked.
            if (isAttachedToViewPager()) {
                if (mCurTopFragment != mRootFragment) {
                    requestParentDisallowInterceptTouchEvent();
                    return super.onInterceptTouchEvent(ev);
                }
                // 根fragment不拦截事件，交给ViewPager处理
                return false;
            } else if (mCurTopFragment == mRootFragment && !mRootSwipeEnable){
                // 禁用
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Returns true after delegating so the layout keeps getting the rest of the gesture
            // even when the swipe logic does not take it.
            if (isAttachedToViewPager()) {
                if (mCurTopFragment != mRootFragment) {
                    requestParentDisallowInterceptTouchEvent();
                    super.onTouchEvent(ev);
                    return true;
                }
                return false;
            } else if (mCurTopFragment == mRootFragment && !mRootSwipeEnable){
                return false;
            }
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Drives one swipe: start reveals the previous fragment and chooses how each bar moves,
     * position changes apply the parallax, reset undoes the start, and finish completes the pop.
     */
    class NavSwipeBackListener extends SwipeBackLayout.SimpleSwipeBackListener {

        static final int MOVE_NONE = 0;
        /**
         * ENTER means a bar appears along with the previous fragment; EXIT means it leaves along
         * with the swiped view.
         */
        static final int MOVE_ENTER = 1;
        static final int MOVE_EXIT = 2;

        /**
         * Saved at swipe start so the tab bar can get its elevation back after sendTabBarToBack
         * set it to -1.
         */
        float mOriginalElevation;
        int mBottomBarMovement = MOVE_NONE;
        int mTopBarMovement = MOVE_NONE;
        ASFragment preFragment = null;
        View preFragmentView = null;

        /**
         * The bottom bar compares its current hidden state with what the target wants; the top bar
         * uses needsShowSupportNavBar and needsHideSupportNavBar; a null target leaves both at
         * MOVE_NONE.
         */
        private void checkBarsMovement(ASFragment target) {
            // bottom bar mBottomBarMovement
            {
                mBottomBarMovement = MOVE_NONE;
                if (hasBottomBar() && target != null) {
                    final TabBar tabBar = mTabBarHostWeak.get().getTabBar();
                    mOriginalElevation = tabBar.getElevationCompat();
                    boolean preShow = !tabBar.isHidden();
                    boolean nextShow = shouldShowBottomBar(target);
                    if (preShow && !nextShow) {
                        mBottomBarMovement = MOVE_EXIT;
                    } else if (!preShow && nextShow) {
                        mBottomBarMovement = MOVE_ENTER;
                    }
                }
            }

            // top toolbar
            {
                mTopBarMovement = MOVE_NONE;
                if (hasSupportNavigationBar() && target != null) {
                    if (needsShowSupportNavBar(target)) {
                        mTopBarMovement = MOVE_ENTER;
                    } else if (needsHideSupportNavBar(target)) {
                        mTopBarMovement = MOVE_EXIT;
                    }
                }
            }
        }

        private void bringTabBarToFront(TabBar tabBar) {
            // From Lollipop on, stacking follows elevation; on older versions it follows child
            // order, so the bar is moved within its parent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tabBar.setElevationCompat(mOriginalElevation);
            } else {
                tabBar.bringToFront();
            }
        }

        private void sendTabBarToBack(TabBar tabBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A negative elevation draws the bar below siblings at the default elevation of 0.
                tabBar.setElevationCompat(-1);
            } else {
                tabBar.sendToBack();
            }
        }

        @Override
        public void onSwipeStarted(int edge) {
            this.preFragment = getPreFragment();
            // The push hid this fragment's view, so it is made visible to show beneath the dragged
            // view.
            if (preFragment != null && preFragment.getView() != null) {
                preFragmentView = preFragment.getView();
                preFragmentView.setVisibility(View.VISIBLE);
            }

            checkBarsMovement(preFragment);

            // An entering tab bar is made visible but sent behind so the dragged fragment covers
            // it until it slides in.
            if (mBottomBarMovement == MOVE_ENTER) {
                TabBar tabBar = getBottomBar();
                tabBar.setVisibility(View.VISIBLE);
                sendTabBarToBack(tabBar);
            }
            if (mTopBarMovement == MOVE_ENTER) {
                mSupportNavigationBar.setVisibility(View.VISIBLE);
                ViewUtils.sendToBack(mSupportNavigationBar);
            } else if (mTopBarMovement == MOVE_EXIT) {
                ViewUtils.bringToFront(mSupportNavigationBar);
            }
        }

        @Override
        public void onSwipePositionChanged(View swipeView, int left, int top, float dragRatio) {
            final float offset;
            if (dragRatio > 0 && preFragmentView != null) {
                // With a 1080 px view, parallax 0.3 and dragRatio 0.5 this gives -1080 × 0.5 × 0.3
                // = -162, moving to 0 as dragRatio reaches 1; Math.min keeps it at 0 should
                // dragRatio pass 1.
                float diffOffset = -preFragmentView.getWidth() * (1.0f - dragRatio) * mSwipeParallax;
                offset = Math.min(0, diffOffset);
            } else {
                offset = 0;
            }

            if (preFragment != null && preFragment.getView() != null) {
                preFragment.getView().setX(offset);
            }
            // Entering bars share the previous fragment's offset; exiting bars follow the swiped
            // view's x.
            if (mBottomBarMovement == MOVE_ENTER) {
                getBottomBar().setX(offset);
            } else if (mBottomBarMovement == MOVE_EXIT){
                getBottomBar().setX(swipeView.getX());
            }
            if (mTopBarMovement == MOVE_ENTER) {
                mSupportNavigationBar.setX(offset);
            } else if (mTopBarMovement == MOVE_EXIT) {
                mSupportNavigationBar.setX(swipeView.getX());
            }
        }

        @Override
        public void onSwipeReset() {
            // The swipe was dropped, so the previous view is hidden again and entering bars are
            // hidden and put back in their stacking order; the fields are cleared for the next
            // swipe.
            if (preFragmentView != null) {
                preFragmentView.setVisibility(View.GONE);
                if (mBottomBarMovement == MOVE_ENTER) {
                    TabBar tabBar = getBottomBar();
                    tabBar.setVisibility(View.GONE);
                    bringTabBarToFront(tabBar);
                }
                if (mTopBarMovement == MOVE_ENTER) {
                    mSupportNavigationBar.setVisibility(View.GONE);
                    mSupportNavigationBar.bringToFront();
                }
            }
            preFragment = null;
            preFragmentView = null;
        }

        @Override
        public void onSwipeFinished() {
            // Bars reach their final state before popFragment runs, so its own support bar step
            // finds nothing to change.
            if (mBottomBarMovement == MOVE_ENTER) {
                final TabBar tabBar = getBottomBar();
                bringTabBarToFront(tabBar);
                tabBar.show(false);
            } else if (mBottomBarMovement == MOVE_EXIT) {
                final TabBar tabBar = getBottomBar();
                tabBar.hide(false);
                tabBar.setX(0);
            }
            if (mTopBarMovement == MOVE_ENTER) {
                mSupportNavigationBar.bringToFront();
                mSupportNavigationBar.setVisibility(View.VISIBLE);
            } else if (mTopBarMovement == MOVE_EXIT) {
                mSupportNavigationBar.setVisibility(View.GONE);
                mSupportNavigationBar.setX(0);
            }
            if (preFragment != null) {
                // The previous fragment is already on screen in its final place, so its close
                // enter animation is turned off.
                preFragment.setCloseEnterAnimated(false);
                preFragment = null;
                preFragmentView = null;
            }
            // If the root itself was swiped away the container finishes; otherwise the top is
            // popped without animation.
            if (getTopFragment() != mRootFragment) {
                popFragment(false);
            } else {
                finish();
            }
        }
    }
}
