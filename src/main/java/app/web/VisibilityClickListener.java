/*
 * Mode 0 shows the countdown text. Other modes either leave the intro for the home page or show
 * the intro's web container.
 */
package app.web;

import android.view.View;

import app.core.MainActivity;

// Intro: the picture shows the countdown; the countdown skips the intro once it may.
public final class VisibilityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean skippable;
    public final int mode;

    public VisibilityClickListener(MainActivity activity, boolean skippable, int mode) {
        this.activity = activity;
        this.skippable = skippable;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            activity.statusText.setVisibility(View.VISIBLE);
        } else if (skippable) {
            // skippable is fixed at construction, so a given button always takes the same one of
            // these two paths.
            activity.loadHomeUrl();
        } else {
            activity.webContainer.setVisibility(View.VISIBLE);
        }
    }
}
