/*
 * Runs on the main looper, so its messages may touch views. Message 0 hides the loading layout,
 * and any other what value builds the page view. It uses the X5 view when QbSdk reports X5 can
 * load, else the system view, and gives that view a configurator, a page client and a download
 * listener. It then attaches the view and makes it currentView. The home page loads here only when
 * the content layout is not visible.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.QbSdk;

import app.core.MainActivity;
import app.web.BrowserWebClient;
import app.web.DownloadStartListener;
import app.web.WebClientHandler;
import app.webview.BrowserView;
import app.webview.WebViewConfigurator;
import app.webview3.SwipeWebView;
import app.webview3.TouchWebView;
import drkr.v2dx.R;
import ui.TaskDispatcher;

// Message 1 sets up the page view after onCreate; message 0 hides the loading layout.
public final class TimerHandler extends Handler {
    public final MainActivity activity;

    public TimerHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity a = activity;
        if (msg.what == 0) {
            a.loadingLayout.setVisibility(View.GONE);
            return;
        }
        // initProgressBar runs first because both configurators are handed a.progressBar.
        a.initProgressBar();
        ViewGroup holder = a.findViewById(R.id.dm);
        if (QbSdk.canLoadX5(a)) {
            a.x5WebView = new SwipeWebView(a, null);
            new WebViewConfigurator(a, a.x5WebView, a.progressBar, a);
            a.x5WebView.setWebViewClient(new WebClientHandler(0, a));
            a.x5WebView.setDownloadListener(new TaskDispatcher(a));
            // Other code tests currentView with instanceof BaseWebView to pick the engine, and
            // StartupTask waits for it to be non-null.
            a.currentView = a.x5WebView;
            holder.addView(a.x5WebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Only the X5 branch calls injectX5Options, after the view has been attached to its
            // holder.
            a.injectX5Options();
        } else {
            a.systemWebView = new TouchWebView(a, null);
            new BrowserView(a, a.systemWebView, a.progressBar, a);
            a.systemWebView.setWebViewClient(new BrowserWebClient(0, a));
            a.systemWebView.setDownloadListener(new DownloadStartListener(a));
            a.currentView = a.systemWebView;
            holder.addView(a.systemWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (a.contentLayout.getVisibility() != View.VISIBLE) {
            a.loadHomeUrl();
        }
    }
}
