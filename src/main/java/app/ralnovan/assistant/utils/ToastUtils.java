/*
 * Both overloads end in the CharSequence one, which posts the toast to a handler on the main
 * looper; resource text is resolved on the calling thread before posting.
 */
package app.ralnovan.assistant.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread; a null context shows nothing.
 */
public class ToastUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void toast(Context context, int resId) {
        if (context == null) return;
        toast(context, context.getText(resId));
    }

    public static void toast(Context context, CharSequence text) {
        if (context == null) return;
        // The queued runnable keeps the application context when there is one, not the context
        // passed in.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
