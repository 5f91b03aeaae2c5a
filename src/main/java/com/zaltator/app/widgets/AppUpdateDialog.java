/*
 * A non-cancelable dialog that shows update notes and an update button. The caller fills the text
 * with setUpdateContent and supplies the button action, while the close button only dismisses the
 * dialog.
 */
package com.zaltator.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.ralnovan.assistant.utils.DimensionUtils;

import com.boAt.wearables.R;

/**
 * app在线升级对话框
 */

public class AppUpdateDialog extends Dialog {

    private TextView mContentTitleTextView;
    private TextView mContentTextView;
    private Button mUpdateBtn;

    public AppUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * setContentView must come before the findViewById lookups. Because setCancelable(false)
     * blocks back-press dismissal, the close button is the dialog's own way out.
     */
    private void init() {
        setCancelable(false);
        setContentView(R.layout.dialog_appupdate);
        setDialogWindowAttr(this);
        mContentTitleTextView = findViewById(R.id.appupdate_tv_contentTitle);
        mContentTextView = findViewById(R.id.appupdate_tv_updateContent);
        mUpdateBtn = findViewById(R.id.dialog_btn_positive);
        View closeBtn = findViewById(R.id.appUpdate_btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Centers the window at full width with wrapped height. horizontalMargin is a fraction of
     * screen width, so the 24 dp value is divided by widthPixels, e.g. 72 px on a 1080 px screen
     * gives about 0.067. Returns early when the dialog has no window.
     */
    public void setDialogWindowAttr(Dialog dlg) {
        Window window = dlg.getWindow();
        if (null == window)
            return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = (float) DimensionUtils.dp2px(getContext(), 24)
                / getContext().getResources().getDisplayMetrics().widthPixels;
        dlg.getWindow().setAttributes(lp);
    }

    /**
     * 支持文本换行
     * @param content
     */
    public void setUpdateContent(String content){
        // Puts a line break after every semicolon, e.g. a;b; becomes a; then b; on separate lines.
        // Empty or null content is set as is.
        if (!TextUtils.isEmpty(content)){
            content = content.replace(";",";\n");
        }
        mContentTextView.setText(content);
    }

    /**
     * A null listener is ignored, so any listener set earlier stays in place.
     */
    public void setUpdateBtnClickListener(View.OnClickListener listener){
        if (listener != null){
            mUpdateBtn.setOnClickListener(listener);
        }
    }
}
