/*
 * Hosts a pager of editor pages, 320dp tall, inside the dialog's content layout. Subclasses supply
 * the page count through numberOfViewsInPager and each page through viewForItem. They wire
 * mNextListener and mPreListener to their own buttons to move one page forward or back. With the
 * defaults the pager has no pages.
 */
package com.zaltator.app.fragments.editor;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltator.app.assistant.ASViewPager;
import com.zaltator.app.assistant.Dimens;

public class PagerEditorFragment extends EditorDialogFragment {

    protected ASViewPager mViewPager;

    @Override
    protected void loadContentLayout() {
        super.loadContentLayout();
        // The pager exists only after this method runs, so the next and previous listeners depend
        // on it having been called first.
        mViewPager = new ASViewPager(requireContext());
        mViewPager.setAdapter(new EditorPagerAdapter());
        mContentLayout.addView(mViewPager, ViewGroup.LayoutParams.MATCH_PARENT, Dimens.dp2px(requireContext(), 320));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Moves relative to the page currently shown; the index passed on is not checked against the
     * page count here.
     */
    protected View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    };
    protected View.OnClickListener mPreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    };

    protected class EditorPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return numberOfViewsInPager();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page view is added to the container and returned as its own key, which is why
            // isViewFromObject compares by identity and destroyItem casts the key back to a View.
            View itemView = viewForItem(position);
            container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    protected View viewForItem(int item) {
        return new View(getContext());
    }

    protected int numberOfViewsInPager() {
        return 0;
    }

}
