/*
 * Bridges the X5 web engine's page events to the app's own UI, all through the shared
 * WebViewConfigurator in `browser`, which holds the context, web view, progress bar and
 * custom-view state. Page alerts, confirms and geolocation prompts become InfoDialog popups whose
 * buttons report back through handler objects. Fullscreen video moves a custom view into the
 * activity's decor view and back. The show and hide callbacks must pair up, because hiding relies
 * on the customView and customViewCallback that showing stored. File chooser requests hand their
 * callbacks to MainActivity, which later delivers the picked files.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;

import drkr.v2dx.R;
import app.core.MainActivity;
import app.core.MainApplication;
import app.core.StringDecoder;
import org.greenrobot.eventbus.EventBus;
import config.AppConfig;
import app.webview2.ViewTaskState;
import dispatch.DispatchTask;
import app.web.InfoDialog;

/**
 * Every callback reads its state from `browser`, so it must point at the configurator that owns
 * the web view this client is attached to.
 */
public final class BrowserChromeClient extends WebChromeClient {
    public final WebViewConfigurator browser;

    public BrowserChromeClient(WebViewConfigurator webViewConfigurator) {
        super();
        this.browser = webViewConfigurator;
        new ArrayList<>();
        empty();
    }

    public static void noop(String s, String s1) {}

    public static String empty() {
        return "";
    }

    // --- Decode utility ---
    public static String decodeString(String encoded) {
        // Base64-decodes the input, keeps element 1 of a split, then rewrites escaped quotes; any
        // exception, such as invalid Base64 or a split with fewer than two pieces, returns the
        // input unchanged.
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            decoded = decoded.split("")[1];
            decoded = decoded.replace("\\'", "'");
            decoded = decoded.replace("", "\n");
            decoded = decoded.replace("", "");
            return decoded;
        } catch (final Exception e) {
            return encoded;
        }
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean dialog, boolean userGesture, Message resultMsg) {
        return super.onCreateWindow(webView, dialog, userGesture, resultMsg);
    }

    /**
     * Shows a custom dialog naming the current page's host, with the prompt callback and origin
     * passed to the secondary button's handler.
     */
    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        final WebViewConfigurator cfg = this.browser;
        empty();

        final String defaultPrefix = StringDecoder.decodeField(decodeString(""));

        // If anything here throws, for example when new URL rejects a null or malformed page URL,
        // no dialog appears and the prompt goes straight to the superclass call below.
        try {
            final InfoDialog dialog = new InfoDialog(cfg.context);
            dialog.message = cfg.context.getString(R.string.au);
            final StringBuilder prefixBuilder = new StringBuilder(defaultPrefix);
            String url = cfg.webView.getUrl();
            final String msg = prefixBuilder.append(new URL(url).getHost())
                    .append(StringDecoder.decodeField(decodeString("")))
                    .toString();
            dialog.htmlText = msg;
            dialog.secondaryText = StringDecoder.decodeField(decodeString(""));
            dialog.secondaryListener = new GeoPermissionHandler(this, callback, origin);
            dialog.primaryText = StringDecoder.decodeField(decodeString(""));
            dialog.primaryListener = new DialogCallback(0, this);
            dialog.show();
        } catch (final Exception ignored) {}

        // The superclass still runs whether or not the dialog was shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);

        empty();
    }

    @Override
    public final void onHideCustomView() {
        final WebViewConfigurator cfg = this.browser;
        // Nothing is undone when custom views are disabled or none is showing, because
        // onShowCustomView then stored no view to remove.
        if (AppConfig.customViewDisabled) {
            empty();
            return;
        }

        if (cfg.customView == null) {
            empty();
            return;
        } else {
            final Context ctx = cfg.context;
            final String settingStr = decodeString("");
            final String settingCurrent = AppConfig.orientation;
            // The orientation is landscape only when the configured value equals the decoded
            // setting string, otherwise portrait.
            boolean isLandscape = settingCurrent.equals(settingStr);
            int orientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            ((Activity)ctx).setRequestedOrientation(orientation);
            cfg.customView.setVisibility(View.GONE);
            final ViewGroup decorView = (ViewGroup) ((Activity)ctx).getWindow().getDecorView();
            decorView.removeView(cfg.customView);
            // The field is cleared before the callback runs, so a later onShowCustomView treats
            // the slot as free.
            cfg.customView = null;
            cfg.customViewCallback.onCustomViewHidden();
            cfg.webView.setVisibility(View.VISIBLE);

            // Fullscreen goes back to the configured preference rather than staying forced on as
            // it was during video.
            if (ctx instanceof MainActivity) {
                ((MainActivity)ctx).applyFullscreen(AppConfig.fullscreen);
            }
        }
        empty();
    }

    /**
     * Returning true tells the engine the app handles the alert, so the engine shows no dialog of
     * its own.
     */
    @Override
    public final boolean onJsAlert(WebView webView, String url, String msg, JsResult jsResult) {
        try {
            final WebViewConfigurator cfg = this.browser;
            final Context ctx = cfg.context;
            final InfoDialog dialog = new InfoDialog(ctx);
            dialog.message = ctx.getString(R.string.au);
            dialog.htmlText = msg;
            dialog.secondaryText = ctx.getString(R.string.ak);
            dialog.secondaryListener = new JsResultHandler(jsResult, 1);
            dialog.primaryText = ctx.getString(R.string.ai);
            dialog.primaryListener = new JsResultHandler(jsResult, 0);
            dialog.show();
        } catch(final Exception e) {
            jsResult.cancel();
        }
        return true;
    }

    /**
     * Like onJsAlert, but with handler codes 3 and 2 and no try/catch, so a failure while building
     * the dialog propagates to the caller.
     */
    @Override
    public final boolean onJsConfirm(WebView webView, String url, String msg, JsResult jsResult) {
        final WebViewConfigurator cfg = this.browser;
        final Context ctx = cfg.context;
        final InfoDialog dialog = new InfoDialog(ctx);
        dialog.message = ctx.getString(R.string.av);
        dialog.htmlText = msg;
        dialog.secondaryText = ctx.getString(R.string.ak);
        dialog.secondaryListener = new JsResultHandler(jsResult, 3);
        dialog.primaryText = ctx.getString(R.string.ai);
        dialog.primaryListener = new JsResultHandler(jsResult, 2);
        dialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionrequest) {
        final WebViewConfigurator cfg = this.browser;
        ((Activity)cfg.context).runOnUiThread(new DispatchTask(this, 11, permissionrequest));
        empty();
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        final WebViewConfigurator cfg = this.browser;
        final int progress = cfg.progress;
        // cfg.progress is only read here, never updated. Example: stored progress 96 and
        // newProgress 50 animate 96 to 100 over 100 ms and hide the bar, but the web view stays
        // hidden until newProgress reaches 60.
        if (progress >= 95 && newProgress >= 40) {
            cfg.animateProgress(progress, 100, 100);
        }
        if (newProgress >= 40 && cfg.progressBar.getVisibility() == View.VISIBLE) {
            cfg.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && cfg.webView.getVisibility() != View.VISIBLE) {
            cfg.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        empty();
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        empty();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        final WebViewConfigurator cfg = this.browser;
        MainActivity activity = cfg.host;
        // The host may be null, so the title goes to applyInputUrl only when an activity is
        // attached.
        if (activity != null) {
            activity.applyInputUrl(title);
        }
        empty();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webView, String url, boolean flag) {
        super.onReceivedTouchIconUrl(webView, url, flag);
        empty();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        ViewTaskState event = new ViewTaskState(332341);
        // A refused view leaves the window as it is (no landscape turn, no fullscreen),
        // since no hide call restores it.
        if (!AppConfig.customViewDisabled) {
            EventBus.getDefault().post(event);
        }
        MainApplication.enabled = true;
        MainApplication.videoFullscreen = true;

        final WebViewConfigurator cfg = this.browser;
        if (!AppConfig.customViewDisabled && cfg.context instanceof MainActivity) {
            ((MainActivity)cfg.context).applyFullscreen(true);
        }

        final Context ctx = cfg.context;
        // When disabled, the engine is told at once that the view is hidden, so it does not wait
        // for a view that will never be shown.
        if (AppConfig.customViewDisabled) {
            customViewCallback.onCustomViewHidden();
        } else {
            cfg.webView.setVisibility(View.GONE);
            View prev = cfg.customView;
            // If a custom view is already showing, the new request is dismissed and the method
            // returns early, skipping the popup below.
            if (prev != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                empty();
                return;
            }
            // A view can have only one parent, so it is detached first; addView would otherwise
            // throw IllegalStateException.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ViewGroup vg = (ViewGroup)parent;
                vg.removeView(view);
            }
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            cfg.customView = view;
            ViewGroup decorView = (ViewGroup)((Activity)cfg.context).getWindow().getDecorView();
            decorView.addView(cfg.customView, lp);
            cfg.customViewCallback = customViewCallback;
        }

        // This cast assumes the context is a MainActivity whenever showPopup is set.
        if (AppConfig.showPopup) {
            final MainActivity act = (MainActivity) ctx;
            final PopupWindow pw = act.popupWindow;
            pw.showAsDropDown(act.findViewById(R.id.dm));
            new PopupDismisser(pw).start();
        }

        super.onShowCustomView(view, customViewCallback);
        empty();
    }

    /**
     * Returning true commits the app to delivering a result later through
     * MainActivity.filePathsCallback.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fc) {
        final WebViewConfigurator cfg = this.browser;
        Context ctx = cfg.context;
        ((MainActivity)ctx).filePathsCallback = filePathCallback;
        ((MainActivity)ctx).showFileChooserDialog();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback valuecallback, String acceptType, String capture) {
        final WebViewConfigurator cfg = this.browser;
        final Context ctx = cfg.context;
        ((MainActivity)ctx).filePathCallback = valuecallback;
        ((MainActivity)ctx).showFileChooserDialog();
        empty();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        final WebViewConfigurator cfg = this.browser;
        View view = cfg.fullscreenView;
        // The loading view is inflated once and cached on the configurator, so later calls return
        // the same instance.
        if (view == null) {
            int layoutId = R.layout.ag;
            view = LayoutInflater.from(cfg.context).inflate(layoutId, null);
            cfg.fullscreenView = view;
        }
        empty();
        return cfg.fullscreenView;
    }
}
