/*
 * Adds a switch after the base cell's views and keeps it in step with a switch model: user toggles
 * go into model.checked and on to the model's listener, while binding only moves the switch to the
 * stored value.
 */
package app.ralnovan.assistant.uitableview.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.ralnovan.assistant.uitableview.UITableViewCell;

/**
 * Title with a switch at the end, bound to a SwitchTableViewCellModel: a toggle writes model.checked
 * and then calls the model's OnCheckedValueChangedListener.
 */
public class SwitchTableViewCell extends UITableViewCell<SwitchTableViewCellModel> {
    public static final int VIEW_TYPE = -11;

    protected SwitchCompat mSwitch;

    public SwitchTableViewCell(Context context) {
        this(context, VIEW_TYPE);
    }

    public SwitchTableViewCell(Context context, int viewType) {
        super(context, viewType);
        mSwitch = new SwitchCompat(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp(8);
        addView(mSwitch, params);
        // The listener is attached once, here; the AttributeSet constructors add no switch, so
        // mSwitch stays null for them.
        initSwitch();
    }

    public SwitchTableViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchTableViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initSwitch() {
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Binding sets the model's own value, which changes nothing here.
                if (mModel != null && mModel.checked != isChecked) {
                    // For example, with checked false a tap delivers true, so checked becomes true
                    // and the listener is called once with this model.
                    mModel.checked = isChecked;
                    if (mModel.onCheckedValueChangedListener != null) {
                        mModel.onCheckedValueChangedListener.onCheckedValueChanged(mModel);
                    }
                }
            }
        });
    }

    public SwitchCompat getSwitch() {
        return mSwitch;
    }

    @Override
    protected void setModelInternal(SwitchTableViewCellModel model) {
        super.setModelInternal(model);
        if (model != null && mSwitch != null) {
            // Runs after the base binding; setChecked fires the listener only on an actual change,
            // and isChecked then equals model.checked when mModel is this model, so binding
            // notifies nobody.
            mSwitch.setChecked(model.checked);
        }
    }
}
