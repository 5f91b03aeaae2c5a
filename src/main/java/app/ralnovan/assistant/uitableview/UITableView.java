/*
 * A vertical RecyclerView that flattens the data source's sections into one item list: an optional
 * header entry, one entry per row, then an optional footer entry for each section. TableAdapter
 * maps those entries either to SectionHolder title views or to RowHolder, which wraps a
 * data-source cell in a RowLayout that handles swiping. Taps are turned into selection and
 * delegate calls, and swipes reveal actions from the swipe delegate. At most one row is open at a
 * time, tracked in mOpenedRow. mBuiltCounts records the counts the item list was built from; any
 * mismatch with the data source's current counts triggers a full rebuild.
 */
package app.ralnovan.assistant.uitableview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style grouped list on a vertical RecyclerView. Rows come from a UITableViewDataSource,
 * grouped in sections with optional header / footer titles; taps go to a UITableViewDelegate.
 * <p>
 * The row list is rebuilt by reload(), and also before each measure pass when the data source's
 * section / row counts changed since the last build (so a model filled after
 * setTableViewDataSource shows without an explicit reload).
 */
public class UITableView extends RecyclerView {

    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;

    /**
     * Header and footer view types. Row types come from the data source, so it must not return
     * these two values, or those rows get a title holder.
     */
    private static final int ITEM_HEADER = -1001;
    private static final int ITEM_FOOTER = -1002;

    private UITableViewDataSource mDataSource;
    private UITableViewDelegate mDelegate;
    private UITableViewDelegate.SwipeDelegate mSwipeDelegate;
    private boolean mSwipeActionEnabled;
    private boolean mDisallowParentInterceptWhenSwiping;
    private int mSelectionMode = SELECTION_MODE_NONE;
    /**
     * May name a row that does not exist yet. It is drawn as selected only while the selection
     * mode is not NONE.
     */
    private NSIndexPath mSelectedIndexPath;
    private boolean mSectionHeaderSeparatorEnable = true;
    private boolean mSectionFooterSeparatorEnable = true;

    /**
     * Items with type 0 are rows. Headers and footers use the negative types above and carry row
     * -1.
     */
    private final List<Item> mItems = new ArrayList<>();
    /**
     * Null until the first build, so countsChanged reports a change until rows have been built
     * once.
     */
    private int[] mBuiltCounts = null;
    private final TableAdapter mAdapter = new TableAdapter();
    /**
     * The single row whose actions are shown. Opening or touching another row closes this one
     * first.
     */
    private RowLayout mOpenedRow;

    public UITableView(@NonNull Context context) {
        super(context);
        init();
    }

    public UITableView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UITableView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // With no item animator, changed rows are rebound in place, and the animated flag of
        // reload has no effect.
        setItemAnimator(null);
        // Top and bottom offsets are padding. With this setting, rows scroll through the padded
        // area instead of being cut off at it.
        setClipToPadding(false);
        if (getBackground() == null) {
            setBackgroundColor(0xFFEFEFF4);
        }
        setAdapter(mAdapter);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Starting to scroll the list closes any row that is showing its actions.
                if (newState == SCROLL_STATE_DRAGGING) closeSwipedRow();
            }
        });
    }

    // region configuration

    public UITableViewDataSource getTableViewDataSource() {
        return mDataSource;
    }

    /**
     * Sets the data source and loads its rows.
     */
    public void setTableViewDataSource(UITableViewDataSource dataSource) {
        mDataSource = dataSource;
        reload();
    }

    public UITableViewDelegate getTableViewDelegate() {
        return mDelegate;
    }

    public void setTableViewDelegate(UITableViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setSwipeDelegate(UITableViewDelegate.SwipeDelegate swipeDelegate) {
        mSwipeDelegate = swipeDelegate;
    }

    public void setSwipeActionEnabled(boolean swipeActionEnabled) {
        mSwipeActionEnabled = swipeActionEnabled;
        // Turning swipes off also closes a row that is open now.
        if (!swipeActionEnabled) closeSwipedRow();
    }

    /**
     * While a row is being swiped, ask the parent of this view not to intercept the touch events.
     */
    public void setDisallowParentInterceptWhenSwiping(boolean disallow) {
        mDisallowParentInterceptWhenSwiping = disallow;
    }

    /**
     * 0 none, 1 single selection.
     */
    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
        // Visible rows are rebound so their selected state matches the new mode.
        refreshVisibleRows();
    }

    public int getSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Marks the row as the selected one (works before the rows exist).
     */
    public void presetSelectedCell(NSIndexPath indexPath) {
        mSelectedIndexPath = indexPath;
        refreshVisibleRows();
    }

    /**
     * The selected row: the last one tapped in single selection mode, else the preset one, else
     * null.
     */
    public NSIndexPath getLastSelectedIndexPath() {
        return mSelectedIndexPath;
    }

    public void setContentTopOffset(int offset) {
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }

    public void setContentBottomOffset(int offset) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), offset);
    }

    /**
     * Full-width line above the first row of each section.
     */
    public void setSectionHeaderSeparatorEnable(boolean enable) {
        mSectionHeaderSeparatorEnable = enable;
        refreshVisibleRows();
    }

    /**
     * Full-width line below the last row of each section.
     */
    public void setSectionFooterSeparatorEnable(boolean enable) {
        mSectionFooterSeparatorEnable = enable;
        refreshVisibleRows();
    }

    // endregion

    // region reload

    /**
     * Rebuilds all rows from the data source, keeping the scroll position and the selection.
     */
    public void reload() {
        reload(false, true);
    }

    /**
     * As reload(); animated is accepted for callers, rows change without animation.
     */
    public void reload(boolean animated) {
        reload(animated, true);
    }

    /**
     * @param keepContentOffset false scrolls back to the top.
     */
    public void reload(boolean animated, boolean keepContentOffset) {
        // Positions change in the rebuild, so the open row is closed first, while mOpenedRow still
        // refers to a valid row.
        closeSwipedRow();
        rebuildItems();
        mAdapter.notifyDataSetChanged();
        // With no items there is nothing to scroll to, so the scroll is skipped.
        if (!keepContentOffset && !mItems.isEmpty()) {
            scrollToPosition(0);
        }
    }

    public void reloadRowAtIndexPath(NSIndexPath indexPath) {
        if (indexPath == null) return;
        // When the counts differ from the built ones, positions in mItems no longer match the data
        // source, so a full reload is done instead of updating one row.
        if (countsChanged()) {
            reload(false, true);
            return;
        }
        int position = positionOfIndexPath(indexPath);
        if (position >= 0) {
            mAdapter.notifyItemChanged(position);
        }
    }

    private void refreshVisibleRows() {
        // RecyclerView rejects change notifications while it is computing a layout, so the refresh
        // is skipped then, and also when there are no items.
        if (!mItems.isEmpty() && !isComputingLayout()) {
            mAdapter.notifyItemRangeChanged(0, mItems.size());
        }
    }

    private int[] currentCounts() {
        if (mDataSource == null) return new int[0];
        // Negative counts from the data source are treated as 0.
        int sections = Math.max(0, mDataSource.numberOfSections(this));
        int[] counts = new int[sections];
        for (int s = 0; s < sections; s++) {
            counts[s] = Math.max(0, mDataSource.numberOfRowsInSection(this, s));
        }
        return counts;
    }

    private boolean countsChanged() {
        // For example, a table built as [2, 3] and now reporting [2, 4] counts as changed. Changes
        // in titles or heights alone do not count.
        return mBuiltCounts == null || !java.util.Arrays.equals(mBuiltCounts, currentCounts());
    }

    private void rebuildItems() {
        mItems.clear();
        mBuiltCounts = currentCounts();
        if (mDataSource == null) return;
        for (int s = 0; s < mBuiltCounts.length; s++) {
            int headerHeight = mDataSource.heightForHeaderInSection(this, s);
            CharSequence headerTitle = mDataSource.titleForHeaderInSection(this, s);
            // Any non-negative height adds a header, even without a title, and SectionHolder then
            // gives it a 20dp gap when the height is 0. A negative height leaves the header out.
            if (headerHeight >= 0) {
                mItems.add(new Item(ITEM_HEADER, s, -1, headerTitle, headerHeight));
            }
            for (int r = 0; r < mBuiltCounts[s]; r++) {
                // Row entries carry no title or height. Their view comes from the data source when
                // they are bound.
                mItems.add(new Item(0, s, r, null, 0));
            }
            int footerHeight = mDataSource.heightForFooterInSection(this, s);
            CharSequence footerTitle = mDataSource.titleForFooterInSection(this, s);
            // A footer needs a non-negative height and either a positive height or a title. For
            // example, height 0 with no title adds nothing.
            if (footerHeight >= 0 && (footerHeight > 0 || footerTitle != null)) {
                mItems.add(new Item(ITEM_FOOTER, s, -1, footerTitle, footerHeight));
            }
        }
    }

    private int positionOfIndexPath(NSIndexPath indexPath) {
        for (int i = 0; i < mItems.size(); i++) {
            Item item = mItems.get(i);
            // Linear scan that skips header and footer entries. Returns -1 when the path is
            // outside the built rows.
            if (item.type == 0 && item.section == indexPath.section && item.row == indexPath.row) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // This check lets a model filled after setTableViewDataSource appear without a reload
        // call. It is skipped while a layout is being computed.
        if (!isComputingLayout() && countsChanged()) {
            rebuildItems();
            mAdapter.notifyDataSetChanged();
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * The cell shown for the index path, or null when it is not on screen.
     */
    public UITableViewCell cellForRowAtIndexPath(NSIndexPath indexPath) {
        int position = positionOfIndexPath(indexPath);
        if (position < 0) return null;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        // Null when the row is not attached to a holder on screen.
        return holder instanceof RowHolder ? ((RowHolder) holder).cell : null;
    }

    // endregion

    // region taps and selection

    private void performRowClick(RowHolder holder) {
        // A tap while any row is open only closes that row. No selection change or delegate call
        // happens.
        if (mOpenedRow != null) {
            closeSwipedRow();
            return;
        }
        NSIndexPath indexPath = holder.indexPath();
        if (indexPath == null) return;
        if (mSelectionMode == SELECTION_MODE_SINGLE) {
            // Tapping the selected row again keeps it selected and still calls the delegate. The
            // previous row is deselected only if it is on screen; rows off screen get their state
            // when they are next bound.
            if (!indexPath.equals(mSelectedIndexPath)) {
                UITableViewCell previous = mSelectedIndexPath != null ? cellForRowAtIndexPath(mSelectedIndexPath) : null;
                if (previous != null) previous.setSelected(false);
                mSelectedIndexPath = indexPath;
            }
            holder.cell.setSelected(true);
            // In single mode the selected callback comes before the clicked callback. In none mode
            // only the clicked callback is made.
            if (mDelegate != null) mDelegate.onTableViewCellSelected(this, holder.cell, indexPath);
        }
        if (mDelegate != null) mDelegate.onTableViewCellClicked(this, holder.cell, indexPath);
    }

    private boolean performRowLongClick(RowHolder holder) {
        NSIndexPath indexPath = holder.indexPath();
        // The long press is consumed only when the delegate exists and returns true.
        return indexPath != null && mDelegate != null && mDelegate.onTableViewCellLongClicked(this, holder.cell, indexPath);
    }

    // endregion

    // region swipe

    private void closeSwipedRow() {
        if (mOpenedRow != null) {
            mOpenedRow.close(true);
            mOpenedRow = null;
        }
    }

    private List<SwipeAction> swipeActionsFor(NSIndexPath indexPath) {
        List<SwipeAction> actions = new ArrayList<>();
        // An empty list means the row cannot be swiped open.
        if (!mSwipeActionEnabled || mSwipeDelegate == null || indexPath == null) return actions;
        if (!mSwipeDelegate.canSwipeForCell(this, indexPath)) return actions;
        // A configuration, when given, supplies all the actions. Otherwise a delete action is made
        // from the delete title, and a null title gives no actions.
        SwipeActionsConfiguration configuration = mSwipeDelegate.trailingSwipeActions(this, indexPath);
        if (configuration != null) {
            actions.addAll(configuration.getActions());
        } else {
            CharSequence title = mSwipeDelegate.titleForDeleteSwipeAction(this, indexPath);
            if (title != null) {
                actions.add(new SwipeAction(SwipeAction.IDENTITY_DELETE, SwipeAction.STYLE_DESTRUCTIVE, title));
            }
        }
        return actions;
    }

    private void performSwipeAction(RowHolder holder, SwipeAction action) {
        // The index path is read before the row is closed, and the delegate is called after the
        // close starts.
        NSIndexPath indexPath = holder.indexPath();
        closeSwipedRow();
        if (indexPath != null && mSwipeDelegate != null) {
            mSwipeDelegate.didSelectSwipeAction(this, action, indexPath);
        }
    }

    private void requestDisallowForSwipe() {
        ViewParent parent = getParent();
        // Both this list and, as configured, its parent are asked to leave the drag to the row.
        requestDisallowInterceptTouchEvent(true);
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(mDisallowParentInterceptWhenSwiping);
        }
    }

    // endregion

    private int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private static class Item {
        final int type;
        final int section;
        final int row;
        final CharSequence title;
        final int height;

        Item(int type, int section, int row, CharSequence title, int height) {
            this.type = type;
            this.section = section;
            this.row = row;
            this.title = title;
            this.height = height;
        }
    }

    private class TableAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            Item item = mItems.get(position);
            if (item.type != 0) return item.type;
            // Row view types come from the data source. Items exist only after a build with a data
            // source set.
            return mDataSource.viewTypeForCell(UITableView.this, new NSIndexPath(item.section, item.row));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_HEADER || viewType == ITEM_FOOTER) {
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setTextColor(0xFF6D6D72);
                textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new SectionHolder(textView);
            }
            // Each row holder gets its own cell from the data source, created for this view type.
            UITableViewCell cell = mDataSource.createTableViewCell(UITableView.this, viewType);
            RowLayout row = new RowLayout(parent.getContext());
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new RowHolder(row, cell);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Item item = mItems.get(position);
            if (holder instanceof SectionHolder) {
                ((SectionHolder) holder).bind(item);
                return;
            }
            RowHolder rowHolder = (RowHolder) holder;
            NSIndexPath indexPath = new NSIndexPath(item.section, item.row);
            // A recycled row may still be shifted or showing buttons from another position, so it
            // is reset before the cell is bound.
            rowHolder.row.reset();
            mDataSource.onBindTableViewCell(UITableView.this, rowHolder.cell, indexPath);
            // Set after the data source binds the cell, so the table's selection state takes
            // precedence over any selection set during binding.
            rowHolder.cell.setSelected(mSelectionMode != SELECTION_MODE_NONE && indexPath.equals(mSelectedIndexPath));
            boolean first = item.row == 0;
            // The last row is found from the built counts. For example, in a section of 3 rows,
            // row 2 is last. With the footer line disabled, a last row gets false as the second
            // separator argument.
            boolean last = item.row == mBuiltCounts[item.section] - 1;
            rowHolder.cell.setSeparators(first && mSectionHeaderSeparatorEnable, !last || mSectionFooterSeparatorEnable, last);
        }
    }

    private class SectionHolder extends ViewHolder {
        final TextView textView;

        SectionHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }

        void bind(Item item) {
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            if (item.title != null) {
                textView.setText(item.title);
                textView.setVisibility(VISIBLE);
                if (item.type == ITEM_HEADER) {
                    textView.setPadding(dp(16), dp(20), dp(16), dp(6));
                } else {
                    textView.setPadding(dp(16), dp(6), dp(16), dp(10));
                }
                // A titled entry uses its positive height, or wraps its text otherwise.
                params.height = item.height > 0 ? item.height : LayoutParams.WRAP_CONTENT;
            } else {
                textView.setText(null);
                textView.setPadding(0, 0, 0, 0);
                // Without a title, a height of 0 gives a 20dp gap for a header and no space for a
                // footer.
                params.height = item.height > 0 ? item.height : (item.type == ITEM_HEADER ? dp(20) : 0);
            }
            textView.setLayoutParams(params);
        }
    }

    private class RowHolder extends ViewHolder {
        final RowLayout row;
        final UITableViewCell cell;

        RowHolder(RowLayout row, UITableViewCell cell) {
            super(row);
            this.row = row;
            this.cell = cell;
            // The back-reference lets RowLayout reach the cell and its current index path.
            row.holder = this;
            row.addView(cell, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performRowClick(RowHolder.this);
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return performRowLongClick(RowHolder.this);
                }
            });
        }

        NSIndexPath indexPath() {
            int position = getBindingAdapterPosition();
            // The position is unknown while adapter updates are pending. Returning null here makes
            // taps, long presses and swipes do nothing.
            if (position == NO_POSITION || position >= mItems.size()) return null;
            Item item = mItems.get(position);
            return item.type == 0 ? new NSIndexPath(item.section, item.row) : null;
        }
    }

    /**
     * Holds a cell in front of its swipe action buttons; a horizontal drag to the left reveals the
     * buttons.
     */
    private class RowLayout extends FrameLayout {
        RowHolder holder;
        private final LinearLayout mActionsLayout;
        private final int mTouchSlop;
        private float mDownX;
        private float mDownY;
        private float mStartTranslation;
        private boolean mDragging;
        private boolean mSwipeable;
        private ValueAnimator mAnimator;

        RowLayout(Context context) {
            super(context);
            // Horizontal movement must pass this distance before a drag starts.
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mActionsLayout = new LinearLayout(context);
            mActionsLayout.setOrientation(LinearLayout.HORIZONTAL);
            mActionsLayout.setVisibility(GONE);
            // The buttons sit at the end edge under the cell. The cell, added later by RowHolder,
            // is drawn on top and hides them until it is shifted left.
            addView(mActionsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void reset() {
            if (mAnimator != null) mAnimator.cancel();
            mActionsLayout.removeAllViews();
            mActionsLayout.setVisibility(GONE);
            if (holder != null) holder.cell.setTranslationX(0);
            mDragging = false;
        }

        private boolean prepareActions() {
            mActionsLayout.removeAllViews();
            List<SwipeAction> actions = swipeActionsFor(holder.indexPath());
            for (final SwipeAction action : actions) {
                TextView button = new TextView(getContext());
                button.setText(action.getTitle());
                button.setTextColor(Color.WHITE);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                button.setGravity(Gravity.CENTER);
                button.setPadding(dp(20), 0, dp(20), 0);
                button.setBackgroundColor(action.getBackgroundColor());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performSwipeAction(holder, action);
                    }
                });
                mActionsLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            mActionsLayout.setVisibility(actions.isEmpty() ? GONE : VISIBLE);
            // Tells the caller whether there is anything to reveal. The layout is hidden when
            // there are no actions.
            return !actions.isEmpty();
        }

        private int actionsWidth() {
            // Before its first layout the button row has no width, so it is measured on demand at
            // the row's height.
            if (mActionsLayout.getWidth() > 0) return mActionsLayout.getWidth();
            mActionsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(Math.max(getHeight(), 1), MeasureSpec.EXACTLY));
            return mActionsLayout.getMeasuredWidth();
        }

        private boolean isOpened() {
            return holder != null && holder.cell.getTranslationX() < 0;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When intercepting, a touch is taken from the cell only once a drag starts, so plain
            // taps still reach the cell.
            return handleTouch(ev, true) || super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return handleTouch(ev, false) || super.onTouchEvent(ev);
        }

        private boolean handleTouch(MotionEvent ev, boolean intercepting) {
            if (holder == null) return false;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mDragging = false;
                    mStartTranslation = holder.cell.getTranslationX();
                    // Whether swiping is possible is fixed at touch down for the rest of the
                    // gesture.
                    mSwipeable = mSwipeActionEnabled && mSwipeDelegate != null;
                    if (mOpenedRow != null && mOpenedRow != this) {
                        closeSwipedRow();
                    }
                    // As the touch handler, claiming the down event keeps later moves coming here.
                    // When intercepting, false lets the cell receive the down event.
                    return !intercepting && mSwipeable;
                case MotionEvent.ACTION_MOVE: {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    if (!mDragging) {
                        // A drag starts only after movement past the touch slop that is more
                        // horizontal than vertical.
                        if (!mSwipeable || Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(dy)) return false;
                        // From the closed position, a rightward move or a row without actions ends
                        // swiping for this gesture. An open row already has its buttons.
                        if (mStartTranslation == 0 && (dx > 0 || !prepareActions())) {
                            mSwipeable = false;
                            return false;
                        }
                        mDragging = true;
                        requestDisallowForSwipe();
                        holder.cell.setPressed(false);
                        holder.cell.cancelLongPress();
                    }
                    // The cell is kept between fully open and closed. For example, with buttons
                    // 160px wide, starting at -160 and moving 40px right gives -120.
                    float translation = Math.max(-actionsWidth(), Math.min(0, mStartTranslation + dx));
                    holder.cell.setTranslationX(translation);
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        mDragging = false;
                        // The row opens if it is past half the button width. For example, with
                        // buttons 160px wide, releasing at -90 opens it, and releasing at -70
                        // closes it.
                        if (-holder.cell.getTranslationX() > actionsWidth() / 2f) {
                            open();
                        } else {
                            close(true);
                            // Clears the shared reference when this row was the open one.
                            if (mOpenedRow == this) mOpenedRow = null;
                        }
                        return true;
                    }
                    return false;
            }
            return false;
        }

        private void open() {
            if (mOpenedRow != null && mOpenedRow != this) closeSwipedRow();
            mOpenedRow = this;
            animateTo(-actionsWidth());
        }

        void close(boolean animated) {
            // A row that is not shifted is reset at once instead of animated.
            if (animated && isOpened()) {
                animateTo(0);
            } else {
                reset();
            }
        }

        private void animateTo(float target) {
            if (mAnimator != null) mAnimator.cancel();
            // The animation starts from the current offset, so a drag released midway continues
            // smoothly to its target.
            mAnimator = ValueAnimator.ofFloat(holder.cell.getTranslationX(), target);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    holder.cell.setTranslationX((Float) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }
    }
}
