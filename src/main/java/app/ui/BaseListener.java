package app.ui;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import app.core.MainActivity;

public final class BaseListener {
    // The page text zoom, in percent, as stored in the settings.
    public static int textZoom = 100;

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    // The status bar takes the colour of the page's top edge.
    public static void applyPageColor(MainActivity activity, int color) {
        setStatusBarColor(activity, color);
    }
}
