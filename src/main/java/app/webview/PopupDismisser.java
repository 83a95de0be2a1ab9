package app.webview;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.PopupWindow;

import app.core.MainApplication;

// Closes the video's popup on the main thread a few seconds after it showed.
public final class PopupDismisser extends Thread {
    public final PopupWindow popup;

    public PopupDismisser(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            popup.dismiss();
            return;
        }
        SystemClock.sleep(3000);
        MainApplication.mainHandler.post(this);
    }
}
