package app.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.core.MainActivity;

// Mode 1: the go button, with its word in the same frame, shows only while the address bar holds text.
public final class InputTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final int mode;

    public InputTextWatcher(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mode == 1) {
            ((View) activity.goButton.getParent()).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
