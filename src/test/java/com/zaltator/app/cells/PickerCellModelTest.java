/*
 * Checks how PickerCellModel maps values to picker rows and back: one column for the step goal and
 * two columns, feet and inches, for the imperial stride. It also checks how the sum, the selected
 * titles and the detail text follow the selected rows.
 */
package com.zaltator.app.cells;

import com.zaltator.protocol.manager.PickerOptionsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The picker rows of the goal and stride editors mapped to values and back. */
@RunWith(RobolectricTestRunner.class)
public class PickerCellModelTest {

    @Test
    public void oneColumnGoalMapsValueToRowAndBack() {
        PickerCellModel goal = new PickerCellModel();
        goal.optionsArray = PickerOptionsUtils.createStepsGoalOptionsArray();   // 1000, 1500, ... 50000
        goal.detailMode = PickerCellModel.DETAIL_MODE_VALUE;
        goal.detailSuffix = " steps";
        goal.setSelectedValues(new String[]{"8000"});
        // The goal options step by 500 from 1000, so 8000 is row (8000 − 1000) / 500 = 14. Row 18,
        // used below, is 1000 + 18 × 500 = 10000.
        assertEquals(14, goal.selectedRows[0]);
        assertEquals(8000, goal.getSelectedIntSum());
        assertEquals("8000 steps", goal.getDetailText().toString());
        goal.setSelectedValues(new String[]{"8240"});                           // between options: nearest
        assertEquals(8000, goal.getSelectedIntSum());
        goal.didSelectedRowInComponent(0, 18);
        assertEquals(10000, goal.getSelectedIntSum());
        goal.setSelectedValues(new String[]{"steps"});                          // not an option: kept
        assertEquals(10000, goal.getSelectedIntSum());
    }

    @Test
    public void twoColumnStrideKeepsEachColumn() {
        PickerCellModel stride = new PickerCellModel();
        stride.optionsArray = PickerOptionsUtils.createRunningStrideOptionsArrayWithUnitType(1);  // feet, inches
        stride.setSelectedValues(new String[]{"2", "7"});
        // "2" lands on row 1 of the feet column and "7" on row 7 of the inches column, so feet
        // options start at 1 and inches at 0.
        assertArrayEquals(new int[]{1, 7}, stride.selectedRows);
        assertArrayEquals(new String[]{"2", "7"}, stride.getSelectedTitles());
        // The sum adds the column values as they stand, 2 + 7 = 9, with no feet-to-inches
        // conversion.
        assertEquals(9, stride.getSelectedIntSum());
        stride.didSelectedRowInComponent(1, 11);
        // The detail joins the column titles with a space. No suffix was set on this model, so it
        // reads "2 11".
        assertEquals("2 11", stride.getDetailText().toString());
    }
}
