package com.zaltator.app.fragments.editor;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.SelectionCellModel;
import com.zaltator.app.fragments.settings.device.RefreshViewInterface;

/**
 * Single-choice list editor. The selected value of selectionModel is a row index into its
 * mOptions.
 */
public class SelectionEditorFragment extends EditorDialogFragment {

    private TextView mTitleTextView;
    private UITableView mTableView;
    private UITableViewModel mTableViewModel;

    private RefreshViewInterface mRefreshView;

    public SelectionCellModel selectionModel;

    @Override
    protected void loadContentLayout() {
        super.loadContentLayout();

        mTitleTextView = EditorDialogFragment.createDefaultTitleTextView(getContext());
        mContentLayout.addView(mTitleTextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTableView = new UITableView(getContext());
        mTableView.setContentTopOffset(0);
        mTableView.setContentBottomOffset(0);
        mContentLayout.addView(mTableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The table model must exist before the data source, because the adapter wraps it. Its
        // rows are added later, in onActivityCreated.
        mTableViewModel = new UITableViewModel();
        mTableView.setTableViewDataSource(onCreateDataSource());
    }

    private UITableViewDataSource onCreateDataSource() {
        return new TableViewDataSourceAdapter(mTableViewModel);
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(Bundle)}.
     * <p>
     * <p class="note">If you return a View from {@link #onCreateView}, you can
     * only rely on the view hierarchy to be constructed by the time this
     * method is called.  Other views in your activity may not be
     * initialized at this time.  For example, calling
     * {@link FragmentActivity#findViewById(int)} from this method will
     * succeed if the ID is part of the view hierarchy returned from
     * {@link #onCreateView} but will fail with it is declared in the
     * activity's main content view, as this is not created until activity
     * {@link Activity#onCreate(Bundle)} has returned.
     * <p>
     * <p>Derived classes should call through to the base class for it to
     * perform the default fragment initialization.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(selectionModel != null) {
            mTitleTextView.setText(selectionModel.titleText);

            // Builds one section with one selectable row per option, in option order. An empty
            // options array leaves the section empty.
            UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
            for (int i = 0; i < selectionModel.mOptions.length; i++) {
                UITableViewCellModel cellModel = new UITableViewCellModel();
                cellModel.viewType = UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE;
                cellModel.setTitleText(selectionModel.mOptions[i]);
                sectionModel.addCellModel(cellModel);
            }

            // The rows must be loaded before single-selection mode is set and the current value is
            // preselected in section 0.
            mTableView.reload();
            // single selection
            mTableView.setSelectionMode(1);
            mTableView.presetSelectedCell(new NSIndexPath(0, selectionModel.getSelectedValue()));

        }
    }

    @Override
    protected void onPositiveAction() {
        // This is read before the model is updated, so the comparison below still sees the old
        // value.
        int selectIndex = mTableView.getLastSelectedIndexPath().row;
        if(selectionModel != null) {
             // A refresh is requested only when the choice changed on the cell with id 0.
             // DeviceRefreshView must have been called before this case can occur.
             if((selectionModel.getSelectedValue() != selectIndex) && (selectionModel.getCellId() == 0)){
                 mRefreshView.refreshView();
             }
        }

        // selectionModel must be set before the dialog is confirmed.
        selectionModel.setSelectedValue(selectIndex);

        super.onPositiveAction();
    }

    /**
     * Sets the callback that onPositiveAction uses to request a refresh.
     */
    public void DeviceRefreshView(RefreshViewInterface refreshViewInterface){
        this.mRefreshView = refreshViewInterface;
    }
}
