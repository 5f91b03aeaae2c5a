/*
 * Builds a real activity under Robolectric and adds a NavigationFragment that wraps a root Page.
 * It then pushes a second Page, taps that page's navigation-bar back button, and checks that the
 * stack returns to the root. After each step, AppStart.idle(1) is run so committed transactions
 * and posted work finish before the asserts read visibility or the top fragment.
 */
package app.ralnovan.assistant.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zaltator.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Push a page on a navigation stack, then leave it with its navigation bar's back button. */
@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest {

    /**
     * Page returns 0 from getLayoutId and builds its view in onCreateViewInProgram, a TextView
     * showing the fragment's tag, so the test needs no layout resource.
     */
    public static class Page extends ASFragment {
        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            text.setText(getTag());
            return text;
        }
    }

    @Test
    public void pushesAndPopsWithTheBackButton() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        Page root = new Page();
        NavigationFragment nav = NavigationFragment.wrapWithRootFragment(root);
        // commitNow adds the navigation fragment synchronously, so the root is attached inside the
        // container before the idle call and the first asserts.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), nav).commitNow();
        AppStart.idle(1);
        assertTrue(root.isVisible());
        assertNull(root.getNavigationBar().getBackButtonDrawable());          // the root has no way back

        Page pushed = new Page();
        nav.pushFragment(pushed, true);
        AppStart.idle(1);
        assertSame(pushed, nav.getTopFragment());
        assertTrue(pushed.isVisible());
        // Pushing hides the root rather than leaving it visible under the new page.
        assertFalse(root.isVisible());
        View back = pushed.getNavigationBar().getBackButton();
        assertNotNull(pushed.getNavigationBar().getBackButtonDrawable());
        assertTrue(back.isShown());
        assertEquals("Back", ((TextView) back).getText().toString());   // a word beside the icon

        back.performClick();
        AppStart.idle(1);
        assertSame(root, nav.getTopFragment());
        assertFalse(pushed.isAdded());
        assertTrue(root.isVisible());
        // After the pop, one back-stack entry is left in the child manager. The next line shows
        // popFragment returns false instead of removing it.
        assertEquals(1, nav.getChildFragmentManager().getBackStackEntryCount());
        assertFalse(nav.popFragment(true));                                   // never the root
    }
}
