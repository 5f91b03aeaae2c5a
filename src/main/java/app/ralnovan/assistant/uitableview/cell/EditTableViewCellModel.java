package app.ralnovan.assistant.uitableview.cell;

import android.text.InputFilter;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * Row with a title and an inline text field; the field shows detailText, editHint while empty, and
 * writes what is typed back into detailText.
 */
public class EditTableViewCellModel extends UITableViewCellModel {
    public CharSequence editHint;
    public InputFilter[] inputFilters;

    public EditTableViewCellModel() {
        this.viewType = EditTableViewCell.VIEW_TYPE;
        this.selectionStyle = 0;
    }
}
