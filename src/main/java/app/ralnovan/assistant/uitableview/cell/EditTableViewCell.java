/*
 * Turns a row into an inline text editor: the field shows the model's detail text, and typing
 * writes back into that model. A mBinding flag is raised only while setDetailText replaces the
 * field's text, so those updates are not written back as if typed. Binding applies the model's
 * hint and input filters before handing the model to the base cell.
 */
package app.ralnovan.assistant.uitableview.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import app.ralnovan.assistant.uitableview.UITableViewCell;

/**
 * Title followed by an EditText filling the rest of the row (the detail text of the model).
 */
public class EditTableViewCell extends UITableViewCell<EditTableViewCellModel> {
    public static final int VIEW_TYPE = -12;

    protected EditText mEditText;
    private boolean mBinding;

    public EditTableViewCell(Context context) {
        this(context, VIEW_TYPE);
    }

    public EditTableViewCell(Context context, int viewType) {
        // The base constructor builds its default-type views whatever viewType is given, and
        // mViewType is then overwritten with the requested type.
        super(context, VIEW_TYPE_DEFAULT);
        mViewType = viewType;
        // The title keeps its width; the field takes the rest.
        LayoutParams titleParams = (LayoutParams) mTitleTextView.getLayoutParams();
        titleParams.width = LayoutParams.WRAP_CONTENT;
        titleParams.weight = 0;
        mTitleTextView.setLayoutParams(titleParams);

        mEditText = new EditText(context);
        mEditText.setBackground(null);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mEditText.setHintTextColor(Color.LTGRAY);
        mEditText.setPadding(dp(8), 0, 0, 0);
        LayoutParams editParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // Inserted right after the title, so the field sits between it and any later children.
        addView(mEditText, indexOfChild(mTitleTextView) + 1, editParams);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while mBinding is set, and before any model is bound.
                if (!mBinding && mModel != null) {
                    mModel.detailText = s.toString();
                }
            }
        });
    }

    public EditTableViewCell(Context context, AttributeSet attrs) {
        // These constructors create no EditText, so mEditText stays null and the methods below
        // fall back to base behaviour.
        super(context, attrs);
    }

    public EditTableViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText getEditText() {
        return mEditText;
    }

    @Override
    public void setDetailText(CharSequence text) {
        if (mEditText != null) {
            // Equal text is left alone, so the cursor does not jump when the model already holds
            // what was just typed.
            if (!TextUtils.equals(mEditText.getText(), text)) {
                mBinding = true;
                mEditText.setText(text);
                mEditText.setSelection(mEditText.getText().length());
                mBinding = false;
            }
        } else {
            super.setDetailText(text);
        }
    }

    @Override
    protected void setModelInternal(EditTableViewCellModel model) {
        if (model != null && mEditText != null) {
            mEditText.setHint(model.editHint);
            // A null array becomes an empty one, which removes any filters set for an earlier
            // model.
            mEditText.setFilters(model.inputFilters != null ? model.inputFilters : new InputFilter[0]);
        }
        super.setModelInternal(model);
    }
}
