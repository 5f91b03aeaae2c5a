/*
 * Fills a UITableViewModel with two sections after a data source has been built on it. It then
 * shows the table in an activity and checks the rendered text and the delegate's click and
 * selection reports. AppStart.texts gives the table's texts one per line. Leading spaces are
 * stripped from each line before the comparison, so indentation in the collected text does not
 * matter.
 */
package app.ralnovan.assistant.uitableview;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.zaltator.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import static org.junit.Assert.*;

/** A table view in an activity shows a model's sections and rows and reports taps to its delegate. */
@RunWith(RobolectricTestRunner.class)
public class UITableViewTest {

    @Test
    public void showsModelRowsWithSectionTitlesAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        UITableViewModel model = new UITableViewModel();
        UITableView table = new UITableView(activity);
        table.setTableViewDataSource(new TableViewDataSourceAdapter(model));   // built before the model is filled
        String[][] rows = {{"Units", "Time format"}, {"Alarms"}};
        for (int s = 0; s < rows.length; s++) {
            UITableViewSectionModel section = model.appendNewSectionModel();
            section.setSectionHeaderTitle("Section " + s);
            for (String title : rows[s]) {
                UITableViewCellModel cell = new UITableViewCellModel(UITableViewCell.VIEW_TYPE_VALUE1);
                cell.setTitleText(title);
                // The detail is the title's length, which makes each row's expected detail easy to
                // check: "Units" gives 5, "Time format" 11, "Alarms" 6.
                cell.setDetailText(title.length() + "");
                section.addCellModel(cell);
            }
        }
        model.getSectionModel(1).setSectionFooterTitle("Footer");
        final List<String> events = new ArrayList<>();
        // Single selection mode: selecting a second cell leaves the first one unselected, which
        // the last two asserts check.
        table.setSelectionMode(UITableView.SELECTION_MODE_SINGLE);
        table.setTableViewDelegate(new UITableViewDelegate() {
            @Override
            public void onTableViewCellClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
                events.add("clicked " + indexPath.section + "," + indexPath.row + " " + cell.getModel().titleText);
            }

            @Override
            public void onTableViewCellSelected(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
                events.add("selected " + indexPath.section + "," + indexPath.row);
            }
        });
        activity.setContentView(table);
        // reload runs after the model is filled and the table is the content view. The asserts
        // below read the rows this builds.
        table.reload();
        AppStart.idle(1);

        String screen = AppStart.texts(table).replaceAll("(?m)^ +", "");
        // Order on screen: each section header, then each row's title and detail, then the footer
        // of section 1. Section 0 has no footer, so "11" is followed directly by "Section 1".
        assertEquals("Section 0\nUnits\n5\nTime format\n11\nSection 1\nAlarms\n6\nFooter\n", screen);
        table.cellForRowAtIndexPath(new NSIndexPath(0, 1)).performClick();
        table.cellForRowAtIndexPath(new NSIndexPath(1, 0)).performClick();
        // contains is used rather than comparing the whole list, because the selection callback
        // also adds "selected" entries. The list is the failure message, so a failing run shows
        // every event recorded.
        assertTrue(events.toString(), events.contains("clicked 0,1 Time format"));
        assertTrue(events.toString(), events.contains("clicked 1,0 Alarms"));
        // Index paths are compared with assertEquals: a new NSIndexPath(1, 0) equals the stored
        // one when section and row match.
        assertEquals(new NSIndexPath(1, 0), table.getLastSelectedIndexPath());
        assertTrue(table.cellForRowAtIndexPath(new NSIndexPath(1, 0)).isSelected());
        assertTrue(!table.cellForRowAtIndexPath(new NSIndexPath(0, 1)).isSelected());
    }
}
