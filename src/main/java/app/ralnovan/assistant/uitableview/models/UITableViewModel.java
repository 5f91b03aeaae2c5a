/*
 * Holds a table's rows as an ordered list of sections and answers the table's counts, titles and
 * cell lookups from it. Every lookup goes through getSectionModel and the section's getCellModel,
 * which bounds-check their index, so a bad section or row yields null, 0 or the default view type.
 * Mutators differ: inserting or removing a section by index throws on a bad index, while removing
 * a row by index path returns null.
 */
package app.ralnovan.assistant.uitableview.models;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableViewCell;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a table as a list of sections. Out-of-range lookups answer null / 0 instead of
 * throwing.
 */
public class UITableViewModel {
    private final List<UITableViewSectionModel> mSectionModels = new ArrayList<>();

    public UITableViewSectionModel appendNewSectionModel() {
        UITableViewSectionModel sectionModel = new UITableViewSectionModel();
        mSectionModels.add(sectionModel);
        return sectionModel;
    }

    public void addSectionModel(UITableViewSectionModel sectionModel) {
        mSectionModels.add(sectionModel);
    }

    public void insertSectionModel(int index, UITableViewSectionModel sectionModel) {
        // index may range from 0 to the section count; beyond that ArrayList throws
        // IndexOutOfBoundsException.
        mSectionModels.add(index, sectionModel);
    }

    public boolean removeSectionModel(UITableViewSectionModel sectionModel) {
        return mSectionModels.remove(sectionModel);
    }

    public UITableViewSectionModel removeSectionModel(int section) {
        // Unlike getSectionModel, an out-of-range index throws here.
        return mSectionModels.remove(section);
    }

    public UITableViewSectionModel getSectionModel(int section) {
        return section >= 0 && section < mSectionModels.size() ? mSectionModels.get(section) : null;
    }

    public List<UITableViewSectionModel> getSectionModels() {
        // The live list, not a copy: changes to it change the table model.
        return mSectionModels;
    }

    public int numberOfSections() {
        return mSectionModels.size();
    }

    public int numberOfRowsInSection(int section) {
        UITableViewSectionModel sectionModel = getSectionModel(section);
        return sectionModel != null ? sectionModel.numOfRows() : 0;
    }

    public CharSequence titleForHeaderInSection(int section) {
        UITableViewSectionModel sectionModel = getSectionModel(section);
        return sectionModel != null ? sectionModel.getSectionHeaderTitle() : null;
    }

    public CharSequence titleForFooterInSection(int section) {
        UITableViewSectionModel sectionModel = getSectionModel(section);
        return sectionModel != null ? sectionModel.getSectionFooterTitle() : null;
    }

    public UITableViewCellModel cellModelAtIndexPath(NSIndexPath indexPath) {
        if (indexPath == null) return null;
        UITableViewSectionModel sectionModel = getSectionModel(indexPath.section);
        return sectionModel != null ? sectionModel.getCellModel(indexPath.row) : null;
    }

    public UITableViewCellModel cellModelForRowInSection(int section, int row) {
        UITableViewSectionModel sectionModel = getSectionModel(section);
        return sectionModel != null ? sectionModel.getCellModel(row) : null;
    }

    public int viewTypeAtIndexPath(NSIndexPath indexPath) {
        UITableViewCellModel cellModel = cellModelAtIndexPath(indexPath);
        // A null index path or a missing row falls back to VIEW_TYPE_DEFAULT.
        return cellModel != null ? cellModel.viewType : UITableViewCell.VIEW_TYPE_DEFAULT;
    }

    /**
     * Null when the model is in no section.
     */
    public NSIndexPath indexPathForCellModel(UITableViewCellModel cellModel) {
        for (int s = 0; s < mSectionModels.size(); s++) {
            // The first section holding the model wins; indexOf compares with equals, which the
            // cell model classes here do not override, so this finds the same instance. A model at
            // row 1 of the third section gives (2, 1).
            int row = mSectionModels.get(s).indexOfCellModel(cellModel);
            if (row >= 0) {
                return new NSIndexPath(s, row);
            }
        }
        return null;
    }

    /**
     * Removes the model from whichever section holds it.
     */
    public boolean removeCellModel(UITableViewCellModel cellModel) {
        for (UITableViewSectionModel sectionModel : mSectionModels) {
            // Stops at the first removal, so a model added twice leaves its other occurrence in
            // place.
            if (sectionModel.removeCellModel(cellModel)) {
                return true;
            }
        }
        return false;
    }

    public UITableViewCellModel removeCellModel(NSIndexPath indexPath) {
        UITableViewSectionModel sectionModel = getSectionModel(indexPath.section);
        // The range checks run first, so a bad path returns null instead of throwing.
        if (sectionModel == null || indexPath.row < 0 || indexPath.row >= sectionModel.numOfRows()) return null;
        return sectionModel.removeCellModel(indexPath.row);
    }

    public void clear() {
        mSectionModels.clear();
    }
}
