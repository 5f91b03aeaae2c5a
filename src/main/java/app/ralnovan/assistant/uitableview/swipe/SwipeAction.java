package app.ralnovan.assistant.uitableview.swipe;

/**
 * One button revealed by swiping a row left. style: STYLE_NORMAL (grey) or STYLE_DESTRUCTIVE (red);
 * identity: the caller's id for the action.
 */
public class SwipeAction {
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_DESTRUCTIVE = 1;

    /**
     * Identity of the delete action the table builds from SwipeDelegate.titleForDeleteSwipeAction.
     */
    public static final int IDENTITY_DELETE = -1;

    private final int mIdentity;
    private final int mStyle;
    private final CharSequence mTitle;
    private int mBackgroundColor;

    public SwipeAction(int identity, int style, CharSequence title) {
        mIdentity = identity;
        mStyle = style;
        mTitle = title;
        mBackgroundColor = style == STYLE_DESTRUCTIVE ? 0xFFFF3B30 : 0xFFC7C7CC;
    }

    public int getIdentity() {
        return mIdentity;
    }

    public int getStyle() {
        return mStyle;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }
}
