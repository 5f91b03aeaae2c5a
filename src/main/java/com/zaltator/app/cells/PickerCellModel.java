package com.zaltator.app.cells;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.boAt.wearables.R;

/**
 * Model of a picker row: one column (component) per entry of optionsArray, and the selected row of
 * each column in selectedRows. The detail text is built from the selection; see detailMode.
 */
public class PickerCellModel extends UITableViewCellModel {

    /**
     * Builds the detail text instead of detailMode when set.
     */
    public interface DetailValueCreator {
        String createDetailValue(PickerCellModel pickerCellModel);
    }

    /**
     * Detail as the integer sum of the selected titles followed by detailSuffix, e.g. "8000steps".
     */
    public static final int DETAIL_MODE_VALUE = 0;
    /**
     * Detail as the selected titles joined by a space, followed by detailSuffix when it is set.
     */
    public static final int DETAIL_MODE_TITLES = 1;
    /**
     * Detail as the title of the first column only.
     */
    public static final int DETAIL_MODE_TITLE = 2;

    public String[][] optionsArray;
    public int[] selectedRows;
    public int detailMode = DETAIL_MODE_TITLES;
    public CharSequence detailSuffix;
    public DetailValueCreator detailValueCreator;

    public PickerCellModel() {
        this.viewType = R.id.cell_viewType_picker;
    }

    public int numberOfComponents() {
        return optionsArray == null ? 0 : optionsArray.length;
    }

    /**
     * selectedRows follows the number of columns; rows already chosen are kept.
     */
    private void ensureSelectedRows() {
        int count = numberOfComponents();
        if (selectedRows == null || selectedRows.length != count) {
            int[] rows = new int[count];
            if (selectedRows != null) {
                System.arraycopy(selectedRows, 0, rows, 0, Math.min(count, selectedRows.length));
            }
            selectedRows = rows;
        }
    }

    public String getTitle(int row, int component) {
        return optionsArray[component][row];
    }

    public void didSelectedRowInComponent(int component, int row) {
        ensureSelectedRows();
        selectedRows[component] = row;
    }

    /**
     * Selects in each column the row whose title equals the value given for it. When no title is
     * equal and both are numbers, the row with the nearest number is taken, so a value between two
     * options (e.g. 2000 among 300..1700) still selects a sensible row. Columns without a value, or
     * with nothing comparable, keep their row.
     */
    public void setSelectedValues(String[] values) {
        ensureSelectedRows();
        if (values == null) {
            return;
        }
        for (int component = 0; component < Math.min(values.length, selectedRows.length); component++) {
            String value = values[component];
            String[] titles = optionsArray[component];
            int found = -1;
            for (int row = 0; row < titles.length; row++) {
                if (titles[row].equals(value)) {
                    found = row;
                    break;
                }
            }
            if (found < 0) {
                Integer number = parseInt(value);
                long best = Long.MAX_VALUE;
                for (int row = 0; number != null && row < titles.length; row++) {
                    Integer option = parseInt(titles[row]);
                    if (option != null && Math.abs((long) option - number) < best) {
                        best = Math.abs((long) option - number);
                        found = row;
                    }
                }
            }
            if (found >= 0) {
                selectedRows[component] = found;
            }
        }
    }

    public String[] getSelectedTitles() {
        ensureSelectedRows();
        String[] titles = new String[selectedRows.length];
        for (int component = 0; component < titles.length; component++) {
            titles[component] = getTitle(selectedRows[component], component);
        }
        return titles;
    }

    /**
     * Sum of the selected titles read as integers; a title that is not a number counts 0.
     */
    public int getSelectedIntSum() {
        int sum = 0;
        for (String title : getSelectedTitles()) {
            Integer value = parseInt(title);
            if (value != null) {
                sum += value;
            }
        }
        return sum;
    }

    @Override
    public CharSequence getDetailText() {
        if (detailValueCreator != null) {
            return detailValueCreator.createDetailValue(this);
        }
        if (numberOfComponents() == 0) {
            return detailText;
        }
        String suffix = detailSuffix == null ? "" : detailSuffix.toString();
        switch (detailMode) {
            case DETAIL_MODE_VALUE:
                return getSelectedIntSum() + suffix;
            case DETAIL_MODE_TITLE:
                return getSelectedTitles()[0];
            default:
                return String.join(" ", getSelectedTitles()) + suffix;
        }
    }

    /**
     * Reads a plain integer, with an optional sign; null for anything else.
     */
    private static Integer parseInt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
