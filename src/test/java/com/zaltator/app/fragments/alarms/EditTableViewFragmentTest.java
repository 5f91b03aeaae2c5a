/*
 * Launches the app, finds the Home tab's NavigationFragment, and pushes a Host fragment that
 * records what onFragmentResult receives. From the host it presents a GoalEditFragment for a
 * result. Moving the picker to 10000 and tapping save pops the editor, delivers request code 3
 * with RESULT_OK, and writes 10000 into the GoalCellModel it was given. Popping a second editor
 * without saving delivers its code with RESULT_CANCELED and leaves the model unchanged.
 */
package com.zaltator.app.fragments.alarms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.boAt.wearables.R;
import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.editor.GoalCellModel;
import com.zaltator.app.fragments.settings.sport.GoalEditFragment;
import com.zaltator.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;

import static org.junit.Assert.*;

/** An editor pushed for a result hands it back to the fragment that pushed it, on save only. */
@RunWith(RobolectricTestRunner.class)
public class EditTableViewFragmentTest {

    public static class Host extends BaseFragment {
        /**
         * -1 and 99 match neither the request codes nor the result codes asserted below, so the
         * asserts prove onFragmentResult really ran.
         */
        int requestCode = -1, resultCode = 99;

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getContext());
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    @Test
    public void goalEditorReturnsItsResultToThePusher() {
        Activity main = AppStart.launch();
        NavigationFragment nav = null;
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // If no NavigationFragment is attached, nav stays null and pushFragment below throws.
            if (f instanceof NavigationFragment && nav == null) nav = (NavigationFragment) f;   // the Home tab, on screen
        }
        Host host = new Host();
        nav.pushFragment(host, false);
        AppStart.idle(1);

        GoalCellModel goal = new GoalCellModel(GoalCellModel.GOAL_TYPE_STEPS);
        goal.goalValue = 8000;
        GoalEditFragment editor = new GoalEditFragment();
        editor.requestCode = 3;
        editor.goalCellModel = goal;
        host.presentFragmentForResult(3, editor);
        AppStart.idle(1);
        assertSame(editor, nav.getTopFragment());
        UITableView table = AppStart.find(editor.getView(), UITableView.class);
        // The goal picker is row 0 of section 0 and starts at 8000, taken from goalValue. Row 18
        // then selects 10000, as in the step-goal options.
        PickerCellModel picker = (PickerCellModel) table.cellForRowAtIndexPath(new NSIndexPath(0, 0)).getModel();
        assertEquals(8000, picker.getSelectedIntSum());
        picker.didSelectedRowInComponent(0, 18);
        // The save button is found by its text in the editor's view tree, using the app's own
        // string so any locale matches.
        tap(editor.getView(), editor.getString(R.string.btn_save));
        AppStart.idle(1);

        assertSame(host, nav.getTopFragment());
        assertEquals(3, host.requestCode);
        assertEquals(Activity.RESULT_OK, host.resultCode);
        // The new value appears in the same GoalCellModel object the test handed to the editor.
        assertEquals(10000, goal.goalValue);

        GoalEditFragment left = new GoalEditFragment();
        left.requestCode = 4;
        left.goalCellModel = goal;
        host.presentFragmentForResult(4, left);
        AppStart.idle(1);
        nav.popFragment(false);               // leaving without save
        AppStart.idle(1);
        assertEquals(4, host.requestCode);
        assertEquals(Activity.RESULT_CANCELED, host.resultCode);
        // The second editor was left unsaved, so the value written by the first save, 10000,
        // stays.
        assertEquals(10000, goal.goalValue);
    }

    /**
     * Walks the whole view tree depth first and clicks every TextView whose text equals the given
     * string, not just the first one found.
     */
    private static void tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tap(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
