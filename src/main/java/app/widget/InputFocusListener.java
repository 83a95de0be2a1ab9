package app.widget;

import android.view.View;
import android.widget.EditText;

import app.core.MainActivity;

// Mode 1: the address bar selects its text when it takes focus, ready to be typed over.
public final class InputFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;
    public final int mode;

    public InputFocusListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (mode == 1 && hasFocus) {
            ((EditText) view).selectAll();
        }
    }
}
