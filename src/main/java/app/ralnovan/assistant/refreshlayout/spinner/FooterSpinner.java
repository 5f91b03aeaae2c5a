package app.ralnovan.assistant.refreshlayout.spinner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-up spinner, the same drawing as HeaderSpinner.
 */
public class FooterSpinner extends HeaderSpinner {

    public FooterSpinner(Context context) {
        super(context);
    }

    public FooterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * offset: pull distance in px (negative while pulling up).
     */
    public void onPullingUp(float offset) {
        updatePercent(offset);
    }
}
