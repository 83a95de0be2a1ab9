/*
 * Builds and configures a TouchWebView: it attaches a JavaScript bridge, applies a saved text zoom
 * from shared preferences, sets script, storage, cache and zoom options, styles the progress bar,
 * and finally installs the page and chrome clients. It also owns the animated progress value
 * through animateProgress. Its public fields are the shared state that the client classes read and
 * write.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;

import app.core.MainActivity;
import app.core.MainApplication;
import app.core.StringDecoder;
import app.webview3.TouchWebView;
import config.AppConfig;
import app.ui.BaseListener;
import app.file.FileOps;
import app.web.BrowserWebClient;

public final class BrowserView {
    public final TouchWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public int progress;
    public final MainActivity host;
    /**
     * Holds the animator currently running, so a new animation can cancel the old one.
     */
    public ValueAnimator progressAnimator;
    public View customView;
    public WebSettings settings;
    public View videoLoadingView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    public BrowserView(MainActivity host, TouchWebView view, ProgressBar bar, MainActivity activity) {
        this.progress = 0;
        new ArrayList<>();
        // Both clients get this object before its fields are assigned, and are attached to the
        // view only at the end, after all settings are applied.
        BrowserWebClient webViewClient_ = new BrowserWebClient(1, this);
        WebChromeClient webChrome = new WebViewChromeClient(this);
        this.host = host;
        this.webView = view;
        this.progressBar = bar;
        this.context = activity;
        this.settings = this.webView.getSettings();

        JsBridge bridge = new JsBridge(this);

        // Exposes JsBridge to page scripts under a name produced by decodeString and
        // StringDecoder.
        view.addJavascriptInterface(bridge, StringDecoder.decodeField(decodeString("w7rHmsSJxatmxIlZMlBFZzJGbXhJTnFZWFpoWDI5aWFtRm14SU5seDVqRWd3PT3Fq2bEiceYZMSL")));
        int flags = FileOps.flag;
        this.settings.setBlockNetworkImage(false);
        Context app = MainApplication.instance;
        if (app == null) { throw new IllegalStateException(); }
        int savedZoom = BaseListener.textZoom;
        SharedPreferences prefs = AppConfig.prefs;

        Parcel.obtain().recycle();
        // When AppConfig.prefs has not been loaded yet, the "spn" preferences file is opened and
        // cached there.
        if (prefs == null) { AppConfig.prefs = app.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS); prefs = AppConfig.prefs; }

        // A stored text zoom below 50 is reset to 100 and saved back
        BaseListener.textZoom = prefs.getInt("ts", savedZoom);
        if (BaseListener.textZoom < 50) {
            BaseListener.textZoom = 100;
            app = MainApplication.instance;
            if (app == null) { throw new IllegalStateException(); }
            int newZoom = BaseListener.textZoom;
            if (AppConfig.prefs == null) { AppConfig.prefs = app.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS); }
            // commit() writes synchronously, so the corrected value is on disk before the
            // constructor continues.
            AppConfig.prefs.edit().putInt("ts", newZoom).commit();
        }
        this.settings.setTextZoom(BaseListener.textZoom);

        WebSettings ws = view.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setSupportMultipleWindows(false);
        ws.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        // The user agent is overridden only when one is configured; an empty value keeps the
        // engine's default.
        if (!"".equals(userAgent)) {
            ws.setUserAgentString(AppConfig.userAgent);
        }
        int cacheMode;
        // Offline, cached pages are used even when stale, falling back to the network only on a
        // cache miss.
        if (AppConfig.networkAvailable) {
            view.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
        }
        ws.setCacheMode(cacheMode);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);

        File cacheDir = view.getContext().getApplicationContext().getDir(StringDecoder.decodeField(decodeString("YseWxIvFq2bEiXc3ekhtTVNGWVdiRWcyTmhZMmhsWVdiRWc4ZWF4NWpFaFE9PcWrZsSJZMO6xI0=")), Context.MODE_MULTI_PROCESS);
        cacheDir.getPath();
        String dbPath = view.getContext().getDir(StringDecoder.decodeField(decodeString("ZcecxI3Fq2bEiXg1cGt4SWRoWnNTRFpHRjBZV0poYzJWaFpzU0R4NWJIbU1TSMWrZsSJw7xmxI8=")), Context.MODE_MULTI_PROCESS).getPath();
        ws.setDatabasePath(dbPath);

        // Pages loaded over HTTPS may not load HTTP subresources.
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws.setLoadsImagesAutomatically(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);

        view.setEnabled(true);
        view.requestFocus();
        view.requestFocus(View.FOCUS_DOWN);
        view.requestFocusFromTouch();
        bar.setProgress(0);
        bar.setMax(100);
        bar.setBackgroundColor(Color.rgb(86, 146, 165));
        bar.setPadding(-5, 0, -5, 0);
        bar.setSecondaryProgress(0);

        // Installing the clients last means their callbacks can fire only after the settings above
        // are in place.
        view.setWebViewClient(webViewClient_);
        view.setWebChromeClient(webChrome);
    }

    public static void noop(String s, String s2) {}

    public static String decodeString(String input) {
        // Splits the Base64-decoded text on a fixed marker, keeps the second piece, and turns
        // literal \' and \n into a quote and a newline while dropping literal \r; any failure,
        // including a missing marker, returns the input unchanged.
        try {
            String decoded = new String(Base64.decode(input, 0));
            String str = decoded.split("\u016bf\u0109")[1];
            return str
                    .replace("\\'", "'")
                    .replace("\\n", "\n")
                    .replace("\\r", "");
        } catch (Exception e) {
            return input;
        }
    }

    public static String stamp() {
        return "e7dp0d67tvmgjmu2ueqxevb9bo8szrsayh";
    }

    public final void animateProgress(int from, int to, int duration) {
        // A running animation is stopped and its listeners are removed first, so two animations
        // never push values to the bar at once.
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        // Example: animateProgress(96, 100, 100) steps 96 to 100 over 100 ms, slowing near the
        // end.
        this.progressAnimator = ValueAnimator.ofInt(from, to);
        ValueAnimator anim = this.progressAnimator;
        anim.addUpdateListener(new ProgressUpdateListener(0, this));
        this.progressAnimator.addListener(new AnimatorListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
    }
}
