package app.ralnovan.assistant.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils {

    /**
     * Draws the view above its siblings.
     */
    public static void bringToFront(View view) {
        if (view == null) return;
        view.bringToFront();
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            ((View) parent).invalidate();
        }
    }

    /**
     * Moves the view to index 0 of its parent, below its siblings.
     */
    public static void sendToBack(View view) {
        if (view == null || !(view.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent.indexOfChild(view) == 0) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeView(view);
        parent.addView(view, 0, params);
    }
}
