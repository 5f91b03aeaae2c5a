/*
 * Builds and shows a bottom sheet whose whole view tree is made again by each show(boolean) call
 * from the stored message and actions. Actions go into one of two rounded white blocks:
 * cancel-style actions into a lower block, the rest into an upper block under the message. The
 * window is made transparent, bottom-aligned and full width, so only the blocks and their gaps are
 * visible. Content is set only by show(boolean). A tap on a button closes the dialog first and
 * then calls that action's handler with this sheet and the action.
 */
package app.ralnovan.assistant.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style action sheet at the bottom of the screen: an optional message over the actions, cancel
 * actions in their own block below. A tap closes the sheet, then runs the action's handler. The
 * sheet can be shown again.
 */
public class ActionSheet extends Dialog {

    /**
     * Insertion order sets the order of buttons inside each block. getAlertActions hands out this
     * same list, so changes made through it appear at the next show(boolean).
     */
    private final List<AlertAction> mActions = new ArrayList<>();
    private CharSequence mMessage;
    private int mMessageRes;

    public ActionSheet(@NonNull Context context) {
        super(context);
        // Dialog accepts window features only before content is set, so this is done here rather
        // than in show(boolean).
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Each setter clears the other source, so the most recent call wins. buildContentView reads
     * mMessage first, then the resource if it is non-zero.
     */
    public void setMessage(CharSequence message) {
        mMessage = message;
        mMessageRes = 0;
    }

    public void setMessage(int messageRes) {
        mMessageRes = messageRes;
        mMessage = null;
    }

    public void addAlertAction(AlertAction action) {
        // Null actions are dropped, so the loop in buildContentView never sees one.
        if (action != null) mActions.add(action);
    }

    public List<AlertAction> getAlertActions() {
        return mActions;
    }

    /**
     * animated: slides in from the bottom.
     */
    public void show(boolean animated) {
        // The content is replaced on every show, so actions or a message added since the last show
        // appear.
        setContentView(buildContentView());
        Window window = getWindow();
        if (window != null) {
            // With a transparent background, the root's 8dp padding shows as empty space around
            // the white blocks.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // 0 clears an animation left by an earlier animated show, so the sheet then appears
            // without sliding.
            window.setWindowAnimations(animated ? android.R.style.Animation_InputMethod : 0);
        }
        show();
    }

    private View buildContentView() {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(8), 0, dp(8), dp(8));

        LinearLayout mainBlock = newBlock(context);
        CharSequence message = mMessage != null ? mMessage : (mMessageRes != 0 ? context.getText(mMessageRes) : null);
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            messageView.setTextColor(0xFF8F8F8F);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(dp(16), dp(14), dp(16), dp(14));
            mainBlock.addView(messageView);
        }
        LinearLayout cancelBlock = newBlock(context);
        for (AlertAction action : mActions) {
            // Only STYLE_CANCEL goes to the lower block. Default, destructive and any other style
            // value go to the upper block.
            LinearLayout block = action.getStyle() == AlertAction.STYLE_CANCEL ? cancelBlock : mainBlock;
            // A 1px line goes before every child except the first. For example, a message plus two
            // actions becomes message, line, action, line, action.
            if (block.getChildCount() > 0) {
                View line = new View(context);
                line.setBackgroundColor(0xFFDCDCDC);
                block.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            block.addView(newButton(context, action), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        }
        // Empty blocks are not added. A sheet with only cancel actions shows just the lower block,
        // and its 8dp top margin still applies.
        if (mainBlock.getChildCount() > 0) root.addView(mainBlock);
        if (cancelBlock.getChildCount() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(8);
            root.addView(cancelBlock, params);
        }
        return root;
    }

    private LinearLayout newBlock(Context context) {
        LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        block.setBackground(background);
        return block;
    }

    private TextView newButton(Context context, final AlertAction action) {
        TextView button = new TextView(context);
        button.setText(action.getTitle(context));
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setTextColor(action.getStyle() == AlertAction.STYLE_DESTRUCTIVE ? 0xFFFF3B30 : 0xFF007AFF);
        if (action.getStyle() == AlertAction.STYLE_CANCEL) {
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is already dismissed when the handler runs, so the handler may show
                // this sheet or another dialog again.
                dismiss();
                if (action.getHandler() != null) {
                    action.getHandler().onActionClicked(ActionSheet.this, action);
                }
            }
        });
        return button;
    }

    private int dp(float dp) {
        // Converts dp to pixels, rounded to the nearest pixel. For example, 8dp at density 2.75 is
        // 22px.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }
}
