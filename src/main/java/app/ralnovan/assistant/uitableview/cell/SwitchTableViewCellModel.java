package app.ralnovan.assistant.uitableview.cell;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * Row with a switch. checked follows the switch; the listener hears each toggle by the user.
 */
public class SwitchTableViewCellModel extends UITableViewCellModel {

    public interface OnCheckedValueChangedListener {
        void onCheckedValueChanged(SwitchTableViewCellModel cellModel);
    }

    public boolean checked;
    public OnCheckedValueChangedListener onCheckedValueChangedListener;

    public SwitchTableViewCellModel() {
        this.viewType = SwitchTableViewCell.VIEW_TYPE;
        this.selectionStyle = 0;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
