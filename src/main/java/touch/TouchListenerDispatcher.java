package touch;

import android.view.MotionEvent;
import android.view.View;

// Mode 2: a touched page view takes the focus, so the page's input fields get the keyboard.
public final class TouchListenerDispatcher implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public TouchListenerDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (mode == 2 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
