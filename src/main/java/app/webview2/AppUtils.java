/*
 * Holds the screen width that MainApplication.onCreate sets, a toast helper that works from any
 * thread, and a writer into PairStore.values.
 */
package app.webview2;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import app.core.MainApplication;

public final class AppUtils {
    // The screen width in pixels.
    public static int screenWidth;

    // Shows a toast from any thread.
    public static void showToast(final Context context, final String text) {
        // Off the main thread the call posts itself to mainHandler, and the repeated call then
        // takes the main-thread path below.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text);
                }
            });
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void putSetting(String key, String value) {
        PairStore.values.put(key, value);
    }
}
