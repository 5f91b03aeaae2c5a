package app.ralnovan.assistant.uitableview;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.uitableview.cell.EditTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;

/**
 * Answers the table's questions about its content. Heights: 0 means the default; a negative value
 * (the app uses -7) means no header / footer at all for that section.
 */
public abstract class UITableViewDataSource {

    public int numberOfSections(@NonNull UITableView tableView) {
        return 1;
    }

    public abstract int numberOfRowsInSection(@NonNull UITableView tableView, int section);

    public int viewTypeForCell(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
        return UITableViewCell.VIEW_TYPE_DEFAULT;
    }

    public CharSequence titleForHeaderInSection(@NonNull UITableView tableView, int section) {
        return null;
    }

    public CharSequence titleForFooterInSection(@NonNull UITableView tableView, int section) {
        return null;
    }

    public int heightForHeaderInSection(@NonNull UITableView tableView, int section) {
        return 0;
    }

    public int heightForFooterInSection(@NonNull UITableView tableView, int section) {
        return 0;
    }

    /**
     * Makes the cell for a view type; the default delegates to {@link #onCreateTableViewCell}, so
     * overriding either one takes effect.
     */
    @NonNull
    public UITableViewCell createTableViewCell(@NonNull UITableView tableView, int viewType) {
        return onCreateTableViewCell(tableView, viewType);
    }

    /**
     * The library's switch / edit cells for their view types, else a built-in cell of the type.
     */
    @NonNull
    public UITableViewCell onCreateTableViewCell(@NonNull UITableView tableView, int viewType) {
        if (viewType == SwitchTableViewCell.VIEW_TYPE) {
            return new SwitchTableViewCell(tableView.getContext());
        }
        if (viewType == EditTableViewCell.VIEW_TYPE) {
            return new EditTableViewCell(tableView.getContext());
        }
        return new UITableViewCell(tableView.getContext(), viewType);
    }

    public abstract void onBindTableViewCell(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath);
}
