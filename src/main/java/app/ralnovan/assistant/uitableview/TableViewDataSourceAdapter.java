/*
 * A data source that answers section counts, row counts, view types, titles and cell binding from
 * one UITableViewModel. With a null model it gives an empty table: zero sections and rows, the
 * default view type, no titles, and no binding. Header and footer heights and cell creation are
 * inherited from UITableViewDataSource.
 */
package app.ralnovan.assistant.uitableview;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.uitableview.models.UITableViewModel;

/**
 * Data source answering everything from a UITableViewModel, read live on every call (the model may
 * be filled after the adapter is built).
 */
public class TableViewDataSourceAdapter extends UITableViewDataSource {

    /**
     * May be null. Subclasses may replace it, because every method reads the field again on each
     * call.
     */
    protected UITableViewModel mTableViewModel;

    public TableViewDataSourceAdapter(UITableViewModel tableViewModel) {
        mTableViewModel = tableViewModel;
    }

    public UITableViewModel getTableViewModel() {
        return mTableViewModel;
    }

    @Override
    public int numberOfSections(@NonNull UITableView tableView) {
        return mTableViewModel != null ? mTableViewModel.numberOfSections() : 0;
    }

    @Override
    public int numberOfRowsInSection(@NonNull UITableView tableView, int section) {
        return mTableViewModel != null ? mTableViewModel.numberOfRowsInSection(section) : 0;
    }

    @Override
    public int viewTypeForCell(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
        return mTableViewModel != null ? mTableViewModel.viewTypeAtIndexPath(indexPath) : UITableViewCell.VIEW_TYPE_DEFAULT;
    }

    @Override
    public CharSequence titleForHeaderInSection(@NonNull UITableView tableView, int section) {
        return mTableViewModel != null ? mTableViewModel.titleForHeaderInSection(section) : null;
    }

    @Override
    public CharSequence titleForFooterInSection(@NonNull UITableView tableView, int section) {
        return mTableViewModel != null ? mTableViewModel.titleForFooterInSection(section) : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindTableViewCell(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
        if (mTableViewModel != null) {
            // The cell model for the index path is handed to the cell unchecked. The cell's view
            // type must therefore match what the model reports for that path, or the cell receives
            // a model of another kind.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }
}
