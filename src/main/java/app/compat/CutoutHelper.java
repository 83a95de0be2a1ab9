package app.compat;

import android.view.WindowManager;

public final class CutoutHelper {
    // Lets a fullscreen window draw into the display cutout.
    public static void apply(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
