/*
 * Shows one NumberPicker per column of a String[][] side by side in this horizontal LinearLayout,
 * each listing its column's strings by row index. setupOptionsArray builds the pickers and
 * layoutSubViews adds them, so the other methods act only after a setup. Each picker's view id is
 * its column index, which onValueChange passes with the new row to the delegate.
 */
package com.zaltator.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class UIPickerView extends LinearLayout implements NumberPicker.OnValueChangeListener{

    private final static  String TAG = "UIPickerView";
    private NumberPicker[] numberPickers;
    private int numOfNumPicker;
    private CharSequence[][] mOptionsArray;
    private int marginLR = 20;


    public interface DWPickerViewDelegate{
        void didSelectedRowInComponent(int row, int component);
    }

    private DWPickerViewDelegate delegate;

    public void setDelegate(DWPickerViewDelegate delegate) {
        this.delegate = delegate;
    }

    private NumberPicker createNumberPickerWithTag(int tag) {
        NumberPicker numberPicker = new NumberPicker(getContext());
        // Blocks focus on the picker's inner text field, so values change by scrolling rather than
        // typing.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        numberPicker.setSaveFromParentEnabled(false);
        numberPicker.setSaveEnabled(true);
        numberPicker.setTag(tag);

        return numberPicker;
    }

    private LayoutParams createLiLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        return layoutParams;
    }

    public UIPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public UIPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UIPickerView(Context context) {
        super(context);
        init();
    }


    private void init() {
        // Only in the layout editor preview: two sample columns of five rows each.
        if (isInEditMode()) {
            String[] options = {"0","1","2","3","4"};
            String[][] optionsArray = {options,options};
            setupOptionsArray(optionsArray);
        }
    }


    public void setupOptionsArray(final String[][] optionsArray) {
        if (optionsArray == null) {
            Log.w(TAG, "the options array is null");
            return;
        }

        // Only the same array object skips the rebuild; a new array with equal contents still
        // rebuilds every picker.
        if (mOptionsArray != null && mOptionsArray == optionsArray) {
            return;
        }

        mOptionsArray = null;
        mOptionsArray = optionsArray;

        int numberOfNumberPicker = optionsArray.length; // number of columns (components)

        if (numberOfNumberPicker == 0) {
            numOfNumPicker = 0;
            numberPickers = new NumberPicker[0];
            removeAllViews();
            return;
        }

        numOfNumPicker = numberOfNumberPicker;
        numberPickers = null;
        numberPickers = new NumberPicker[numOfNumPicker];

        for (int i = 0; i < numOfNumPicker; i++) {
            numberPickers[i] = createNumberPickerWithTag(i);

            numberPickers[i].setOnValueChangedListener(this);
            // Rows run 0 to length - 1, so each row index picks the string at that index; e.g.
            // {"a","b","c"} gives max 2.
            numberPickers[i].setDisplayedValues(optionsArray[i]);
            numberPickers[i].setMinValue(0);
            numberPickers[i].setMaxValue(optionsArray[i].length - 1);
            // The id, not the tag, is what onValueChange reads to report the column.
            numberPickers[i].setId(i);
        }

        layoutSubViews();
    }

    private void layoutSubViews() {
        setWeightSum(numOfNumPicker);
        setGravity(Gravity.CENTER_HORIZONTAL);
        removeAllViews(); // clear subviews

        for (int i = 0; i < numOfNumPicker; i++) {
            LayoutParams layoutParams = createLiLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            // Each picker gets 20 pixels on both sides, so neighbours sit 40 pixels apart.
            layoutParams.leftMargin = marginLR;
            layoutParams.rightMargin = marginLR;


            addView(numberPickers[i], layoutParams);
        }
    }

    public void setSelectedRows(int[] rows)
    {
        // A row array of the wrong length is ignored as a whole; a matching one sets each column
        // in order.
        if(rows.length != numberPickers.length)
            return;

        for(int i = 0;i < rows.length;i++)
        {
            numberPickers[i].setValue(rows[i]);
        }
    }

    public void setSelectedValues(String[] values) {



        if(values == null)
            return;


        // values must hold at least one entry per column; each is matched by equals against that
        // column's options.
        for(int i=0;i<numOfNumPicker;i++){

            int select = -1;
            String value = values[i];
            int len = mOptionsArray[i].length;
            for(int j = 0;j < len;j++)
            {
                if (value.equals(mOptionsArray[i][j]))
                {
                    select = j;
                    break;
                }
            }

            // The first equal option wins; e.g. "2" in {"0","1","2"} selects row 2, while an
            // unmatched value leaves that column as it was.
            if(select != -1){
                numberPickers[i].setValue(select);
            }

        }
    }

    // external call (like a getter)
    public int getSelectedRowOfComponent(int component) {
        return numberPickers[component].getValue();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        int component = picker.getId();
        if (delegate != null) {
            // Arguments go row first, then column; without a delegate the change is dropped.
            delegate.didSelectedRowInComponent(newVal,component);
        }
    }

    public void setPickerEnabled(boolean enabled)
    {
        if(numberPickers != null)
        {
            for(NumberPicker picker:numberPickers)
            {
                picker.setEnabled(enabled);
            }
        }
    }

}
