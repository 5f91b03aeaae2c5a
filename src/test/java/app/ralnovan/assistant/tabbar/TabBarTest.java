/*
 * Builds a three-tab TabBar with tab 1 preselected and records each listener callback as a string.
 * It then checks the order and content of the callbacks for a tap, for selection by code, for an
 * index with no tab, and after the listener is replaced.
 */
package app.ralnovan.assistant.tabbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Tab selection, by tap or by code, tells the listener. */
@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

    private static TabBar.OnTabSelectedListener recorder(final List<String> events) {
        return new TabBar.OnTabSelectedListener() {
            public void onTabSelected(int position) { events.add("selected " + position); }
            public void onTabUnselected(int position) { events.add("unselected " + position); }
            public void onTabReselected(int position) { events.add("reselected " + position); }
        };
    }

    @Test
    public void selectionNotifiesTheListener() {
        TabBar bar = new TabBar(RuntimeEnvironment.getApplication());
        for (String title : new String[]{"Home", "A-GPS", "Support"}) bar.addItem(new TabBarItem(0, title));
        bar.setFirstSelectedPosition(1);
        List<String> events = new ArrayList<>();
        // The listener is set before initialise, yet initialise's preselection of tab 1 adds no
        // event: the expected list starts with the tap on tab 2.
        bar.setOnTabSelectedListener(recorder(events));
        bar.initialise();
        assertEquals(1, bar.getCurrentSelectedPosition());
        assertTrue(bar.getChildAt(1).isSelected());

        bar.getChildAt(2).performClick();                 // a tap
        bar.selectTab(2);                                 // again, by code
        bar.selectTab(0);
        bar.selectTab(7);                                 // no such tab: ignored
        // Trace: the tap on 2 gives "selected 2" then "unselected 1", the new tab before the old.
        // selectTab(2) on the current tab gives only "reselected 2". selectTab(0) gives "selected
        // 0, unselected 2". selectTab(7) adds nothing.
        assertEquals("[selected 2, unselected 1, reselected 2, selected 0, unselected 2]", events.toString());
        assertEquals(0, bar.getCurrentSelectedPosition());

        List<String> replaced = new ArrayList<>();
        bar.setOnTabSelectedListener(recorder(replaced));
        bar.selectTab(1);
        // The first list stays at its five events, so setOnTabSelectedListener replaces the
        // listener rather than adding a second one.
        assertEquals(5, events.size());
        assertEquals("[selected 1, unselected 0]", replaced.toString());
    }
}
