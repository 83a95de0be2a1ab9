/*
 * Wraps CountDownTimer: ticks update the intro's status text only in mode 0. On finish, mode 1
 * locks landscape and any other mode opens the home page.
 */
package app.web;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.view.View;

import app.core.MainActivity;

// Mode 0 counts the intro down and then leaves it; mode 1 turns a fullscreen video to landscape.
public final class CountdownTimer extends CountDownTimer {
    public final MainActivity activity;
    public final int mode;

    public CountdownTimer(MainActivity activity, long millis, long interval, int mode) {
        super(millis, interval);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onTick(long millisLeft) {
        if (mode == 0) {
            // Rounds up to whole seconds: 4001 ms left shows "5 s", 4000 ms shows "4 s".
            activity.statusText.setText((millisLeft + 999) / 1000 + " s");
        }
    }

    @Override
    public void onFinish() {
        if (mode == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (activity.contentLayout.getVisibility() == View.VISIBLE && !activity.isFinishing()) {
            // Runs only if the content layout still shows and the activity is not finishing, so a
            // late finish after leaving the intro does nothing.
            activity.loadHomeUrl();
        }
    }
}
