/*
 * Holds one button's style, title and tap handler for ActionSheet, which reads the style to choose
 * the block, colour and weight. The title is stored as either text or a string resource id and is
 * resolved only when getTitle is called with a Context.
 */
package app.ralnovan.assistant.actionsheet;

import android.content.Context;

/**
 * One button of an ActionSheet. style: 0 default, 1 cancel (shown apart at the bottom, bold),
 * 2 destructive (red). The handler may be null: the tap then only closes the sheet.
 */
public class AlertAction {
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_CANCEL = 1;
    public static final int STYLE_DESTRUCTIVE = 2;

    private final int mStyle;
    private final CharSequence mTitle;
    private final int mTitleRes;
    private final ActionHandler mHandler;
    /**
     * Free value for callers, for example to tell actions apart inside one shared handler.
     * ActionSheet itself never reads it, and it is the only field that can change after
     * construction.
     */
    private int mTag;

    public AlertAction(int style, CharSequence title, ActionHandler handler) {
        mStyle = style;
        mTitle = title;
        mTitleRes = 0;
        mHandler = handler;
    }

    public AlertAction(int style, int titleRes, ActionHandler handler) {
        mStyle = style;
        mTitle = null;
        mTitleRes = titleRes;
        mHandler = handler;
    }

    public static AlertAction defaultAction(int titleRes, ActionHandler handler) {
        return new AlertAction(STYLE_DEFAULT, titleRes, handler);
    }

    public static AlertAction defaultAction(CharSequence title, ActionHandler handler) {
        return new AlertAction(STYLE_DEFAULT, title, handler);
    }

    public static AlertAction cancelAction(int titleRes, ActionHandler handler) {
        return new AlertAction(STYLE_CANCEL, titleRes, handler);
    }

    public static AlertAction cancelAction(CharSequence title, ActionHandler handler) {
        return new AlertAction(STYLE_CANCEL, title, handler);
    }

    public static AlertAction destructiveAction(int titleRes, ActionHandler handler) {
        return new AlertAction(STYLE_DESTRUCTIVE, titleRes, handler);
    }

    public int getStyle() {
        return mStyle;
    }

    /**
     * Text set directly wins. Otherwise a resource id of 0 means no title, and the result is null,
     * which shows an empty button.
     */
    public CharSequence getTitle(Context context) {
        if (mTitle != null) return mTitle;
        return mTitleRes != 0 ? context.getText(mTitleRes) : null;
    }

    public ActionHandler getHandler() {
        return mHandler;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        mTag = tag;
    }
}
