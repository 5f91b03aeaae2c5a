/*
 * Base fragment that builds its view in code: a vertical stack holding an optional no-data view
 * and then a UITableView. Subclasses plug in through factory hooks for the model, data source,
 * delegate and no-data view. The model is created before the data source because the default data
 * source wraps mTableViewModel, and any hook that returns null leaves that part unset.
 */
package app.ralnovan.assistant.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

public abstract class TableViewFragment extends ASFragment {

    protected UITableView          mTableView;

    protected UITableViewModel     mTableViewModel;

    protected View                 mNoDataView;

    @Override
    protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(requireContext());
        mNoDataView = onCreateNoDataView(linearLayout);
        if (mNoDataView != null) {
            // A subclass that sets its own layout params on the no-data view must use
            // LinearLayout.LayoutParams, or this cast throws.
            LinearLayout.LayoutParams noDateParams = (LinearLayout.LayoutParams) mNoDataView.getLayoutParams();
            if (noDateParams == null) {
                noDateParams = new LinearLayout.LayoutParams(-2, -2);
                mNoDataView.setLayoutParams(noDateParams);
            }
            noDateParams.gravity = Gravity.CENTER;
            mNoDataView.setVisibility(View.GONE);
            // Index 0 keeps the no-data view above the table; it starts hidden.
            linearLayout.addView(mNoDataView, 0);
        }

        mTableView = new UITableView(getContext());
        linearLayout.addView(mTableView);
        mTableViewModel = onCreateTableViewModel();
        UITableViewDataSource dataSource = onCreateTableViewDataSource();
        if (dataSource != null) {
            mTableView.setTableViewDataSource(dataSource);
        }
        UITableViewDelegate delegate = onCreateTableViewDelegate();
        if (delegate != null) {
            mTableView.setTableViewDelegate(delegate);
        }
        return linearLayout;
    }

    protected UITableViewModel onCreateTableViewModel() {
        return new UITableViewModel();
    }


    protected UITableViewDataSource onCreateTableViewDataSource() {
        // A null model from an overridden onCreateTableViewModel leaves the table without a data
        // source.
        if (mTableViewModel == null) return null;
        return new TableViewDataSourceAdapter(mTableViewModel);
    }


    /**
     * Final and fixed at 0, so subclasses cannot supply a layout resource; the view always comes
     * from onCreateViewInProgram.
     */
    @Override
    protected final int getLayoutId() {
        return 0;
    }

    protected UITableViewDelegate onCreateTableViewDelegate() {
        return null;
    }

    protected View onCreateNoDataView(LinearLayout rootView) {
        return null;
    }

    /**
     * Only valid when onCreateNoDataView returned a view; the table and the no-data view are shown
     * one at a time.
     */
    protected void showNoDataView() {
        mNoDataView.setVisibility(View.VISIBLE);
        mTableView.setVisibility(View.GONE);
    }

    protected void hideNoDataView() {
        mNoDataView.setVisibility(View.GONE);
        mTableView.setVisibility(View.VISIBLE);
    }


}
