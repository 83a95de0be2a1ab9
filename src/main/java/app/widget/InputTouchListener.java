package app.widget;

import android.view.MotionEvent;
import android.view.View;

import app.core.MainActivity;

// Mode 1: a touched input field takes the focus, so the keyboard can open.
public final class InputTouchListener implements View.OnTouchListener {
    public final int mode;
    public final MainActivity activity;

    public InputTouchListener(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mode == 1 && event.getAction() == MotionEvent.ACTION_DOWN && !view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
