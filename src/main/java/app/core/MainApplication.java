package app.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;

import app.webview2.AppUtils;

public class MainApplication extends Application {
    public static MainApplication instance;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int mainThreadId;
    // Set while a page's video is fullscreen; the back key then restores the window.
    public static boolean videoFullscreen;
    // The fullscreen flag that both JS bridges share.
    public static boolean enabled;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainThreadId = Process.myTid();
        AppUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The camera and the "saved" dialog hand other apps file:// addresses; allow them.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
