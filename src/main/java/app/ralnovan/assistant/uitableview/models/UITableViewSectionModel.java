/*
 * Holds one section's ordered row models and its optional header and footer titles, with
 * index-based and model-based add, remove and lookup.
 */
package app.ralnovan.assistant.uitableview.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One section: its rows plus optional header and footer titles.
 */
public class UITableViewSectionModel {
    private final List<UITableViewCellModel> mCellModels = new ArrayList<>();
    private CharSequence mSectionHeaderTitle;
    private CharSequence mSectionFooterTitle;

    public CharSequence getSectionHeaderTitle() {
        return mSectionHeaderTitle;
    }

    public void setSectionHeaderTitle(CharSequence sectionHeaderTitle) {
        mSectionHeaderTitle = sectionHeaderTitle;
    }

    public CharSequence getSectionFooterTitle() {
        return mSectionFooterTitle;
    }

    public void setSectionFooterTitle(CharSequence sectionFooterTitle) {
        mSectionFooterTitle = sectionFooterTitle;
    }

    public void addCellModel(UITableViewCellModel cellModel) {
        mCellModels.add(cellModel);
    }

    public void addCellModel(int index, UITableViewCellModel cellModel) {
        // index may run from 0 to numOfRows; any other value throws IndexOutOfBoundsException.
        mCellModels.add(index, cellModel);
    }

    public boolean removeCellModel(UITableViewCellModel cellModel) {
        // Removes only the first occurrence and reports whether one was found.
        return mCellModels.remove(cellModel);
    }

    public UITableViewCellModel removeCellModel(int index) {
        // Throws for an out-of-range index, unlike getCellModel.
        return mCellModels.remove(index);
    }

    /**
     * Null when the row index is out of range.
     */
    public UITableViewCellModel getCellModel(int row) {
        return row >= 0 && row < mCellModels.size() ? mCellModels.get(row) : null;
    }

    public int indexOfCellModel(UITableViewCellModel cellModel) {
        // Gives -1 when absent; for the cell model classes shown, which keep Object's equals, a
        // match means the same instance.
        return mCellModels.indexOf(cellModel);
    }

    public List<UITableViewCellModel> getCellModels() {
        // The live list: edits made through it change the section directly.
        return mCellModels;
    }

    public int numOfRows() {
        return mCellModels.size();
    }

    public void clear() {
        mCellModels.clear();
    }
}
