package com.zaltator.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.boAt.wearables.R;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.widgets.UITitleBar;
import com.zaltator.app.fragments.settings.SettingsFragment;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHDrinkInfo;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.fragment.TabViewController;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24-J27: the Settings tab's editors, from the app's start to what the band (or watch) keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SettingsJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StandInBand band;
    private Activity main;

    @After
    public void end() {
        // What MainActivity's onDestroy does (Robolectric does not destroy it): the singletons let
        // go of this test's service, so the next test's start binds and connects anew.
        if (main != null) {
            BHDataManager.getInstance().onMainActivityDestroy();
            BHUartBinder.getInstance().onMainActivityDestroy(main);
        }
        S_Tools.is_S_OR_Z = false;
        if (band != null) band.shutdown();
    }

    @Test
    public void deviceSettingsEditedAndSavedToBandOnLeave() {
        startWithBand();
        open(R.id.relDevice);
        // Units: the selection dialog, imperial.
        tapRow(top(), R.string.settings_device_units_system);
        DialogFragment units = (DialogFragment) top().getParentFragmentManager().findFragmentByTag("SelectionEditorFragment");
        tapRow(AppStart.find(units.getDialog().getWindow().getDecorView(), UITableView.class), 0, 1);
        button(units.getDialog().getWindow().getDecorView(), R.string.btn_save).performClick();
        AppStart.idle(1);
        // Raise to wake: switched off in its editor, saved from the title bar.
        tapRow(top(), R.string.settings_device_raise_to_wake);
        AppStart.find(top().getView(), CompoundButton.class).performClick();
        save(top());
        // Leaving asks; Cancel keeps the screen's edits unsent, Save sends them.
        back();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle(1);
        assertFalse(on(BHUserInfo.SWITCH_IMPERIAL));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> on(BHUserInfo.SWITCH_IMPERIAL));
        assertFalse(on(BHUserInfo.SWITCH_ROLL_TO_LIGHT));
    }

    @Test
    public void sportGoalsAndStridesSavedToBandOnLeave() {
        startWithBand();
        open(R.id.relSports);
        tapRow(top(), R.string.settings_sports_running_stride);
        pick(top().getView(), 0, "100");
        save(top());
        tapRow(top(), R.string.settings_sports_steps_goal);
        pick(top().getView(), 0, "12000");
        save(top());
        // Backing out of an editor after turning its wheel keeps the old value.
        tapRow(top(), R.string.settings_sports_calorie_goal);
        pick(top().getView(), 0, "50");
        back();
        back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> userInfo().stepsGoal == 12000);
        assertEquals(100, userInfo().runStride);
        assertEquals(new BHUserInfo().caloriesGoal, userInfo().caloriesGoal);
    }

    @Test
    public void personalInfoEditedAndSentAsUserInfoOnLeave() {
        startWithBand();
        open(R.id.relPersonal);
        tapRow(top(), R.string.settings_profile_gender);
        tapRow(AppStart.find(top().getView(), UITableView.class), 0, 1);
        save(top());
        tapRow(top(), R.string.settings_profile_height);
        pick(top().getView(), 0, "182");
        save(top());
        tapRow(top(), R.string.settings_profile_weight);
        pick(top().getView(), 0, "77");
        save(top());
        // Turning the wheel and backing out keeps the stored blood pressure reference.
        tapRow(top(), R.string.wc_profile_blood);
        pick(top().getView(), 0, "100");
        back();
        String shown = AppStart.texts(top().getView());
        assertTrue(shown, shown.contains("182") && shown.contains("77"));
        back();
        waitFor(() -> userInfo().height == 182);
        assertEquals(1, userInfo().gender);
        assertEquals(77, userInfo().weight);
        assertEquals(new BHUserInfo().bloodMin, userInfo().bloodMin);
        assertEquals(new BHUserInfo().bloodMax, userInfo().bloodMax);
    }

    // ------------------------------------------------------------------ helpers

    private void startWithBand() {
        UserDefaults.setGuideFirst(false, app);
        S_Tools.is_S_OR_Z = true;   // what tapping the band in the search list sets
        band = new StandInBand();
        main = AppStart.launch(band, true);
        waitFor(() -> BHUartBinder.getInstance().isConnected() && band.isHandshaken());
        waitFor(() -> !BHUartBinder.getInstance().isSyncingData());
    }

    private void open(int rowId) {
        View decor = main.getWindow().getDecorView();
        AppStart.find(decor, TabViewController.class).getTabBar().selectTab(3);
        AppStart.idle(1);
        decor.findViewById(rowId).performClick();
        AppStart.idle(2);
    }

    private NavigationFragment nav() {
        return find(((FragmentActivity) main).getSupportFragmentManager().getFragments());
    }

    private NavigationFragment find(java.util.List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof NavigationFragment && ((NavigationFragment) f).getRootFragment() instanceof SettingsFragment) {
                return (NavigationFragment) f;
            }
            if (f.isAdded()) {
                NavigationFragment n = find(f.getChildFragmentManager().getFragments());
                if (n != null) return n;
            }
        }
        return null;
    }

    private ASFragment top() {
        return nav().getTopFragment();
    }

    /** The back button of the top screen: its navigation bar's, or its title bar's left one. */
    private void back() {
        ASFragment screen = top();
        tap(screen.getNavigationBar() != null ? screen.getNavigationBar().getBackButton()
                : AppStart.find(screen.getView(), UITitleBar.class).getChildAt(1));
    }

    /** The title bar's right button (save) of a table editor. */
    private void save(ASFragment editor) {
        tap(AppStart.find(editor.getView(), UITitleBar.class).getChildAt(2));
    }

    private static void tap(View view) {
        assertTrue(view.isShown());
        view.performClick();
        AppStart.idle(2);
    }

    private void tapRow(ASFragment screen, int titleRes) {
        UITableView table = AppStart.find(screen.getView(), UITableView.class);
        UITableViewModel model = ((TableViewDataSourceAdapter) table.getTableViewDataSource()).getTableViewModel();
        CharSequence title = app.getText(titleRes);
        for (int s = 0; s < model.numberOfSections(); s++) {
            for (int r = 0; r < model.numberOfRowsInSection(s); r++) {
                if (title.toString().contentEquals(model.cellModelAtIndexPath(new NSIndexPath(s, r)).getTitleText())) {
                    tapRow(table, s, r);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void tapRow(UITableView table, int section, int row) {
        View cell = table.cellForRowAtIndexPath(new NSIndexPath(section, row));
        assertNotNull("row " + section + "/" + row + " not shown", cell);
        cell.performClick();
        AppStart.idle(2);
    }

    private Button button(View root, int textRes) {
        String text = app.getString(textRes);
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) queue.add(((ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no button " + text);
    }

    /** Turns the n-th wheel of the picker in view to the option titled value, as a scroll does. */
    private void pick(View root, int wheel, String value) {
        java.util.List<NumberPicker> wheels = new java.util.ArrayList<>();
        collect(root, wheels);
        NumberPicker picker = wheels.get(wheel);
        int index = java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(value);
        assertTrue(value, index >= 0);
        int old = picker.getValue();
        picker.setValue(picker.getMinValue() + index);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, picker.getValue());
    }

    private void collect(View v, java.util.List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private BHUserInfo userInfo() {
        BHUserInfo info = new BHUserInfo();
        info.parseWithBytes(band.getUserInfo());
        return info;
    }

    private boolean on(int switchBit) {
        return (userInfo().functionSwitch & switchBit) != 0;
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            AppStart.idle(1);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
