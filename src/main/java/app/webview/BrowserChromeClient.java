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

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        final WebViewConfigurator cfg = this.browser;
        final GeolocationPermissionsCallback finalCallback = callback;
        final String finalOrigin = origin;
        empty();

        final String defaultPrefix = StringDecoder.decodeField(decodeString(""));

        try {
            final int compose_close_wrap = R.string.au;
            final InfoDialog dialog = new InfoDialog(cfg.context);
            final Context uc = cfg.context;
            dialog.message = uc.getString(compose_close_wrap);
            final StringBuilder prefixBuilder = new StringBuilder(defaultPrefix);
            String url = cfg.webView.getUrl();
            final String msg = prefixBuilder.append(new URL(url).getHost())
                    .append(StringDecoder.decodeField(decodeString("")))
                    .toString();
            dialog.htmlText = msg;
            dialog.secondaryText = StringDecoder.decodeField(decodeString(""));
            dialog.secondaryListener = new GeoPermissionHandler(this, finalCallback, finalOrigin);
            dialog.primaryText = StringDecoder.decodeField(decodeString(""));
            dialog.primaryListener = new DialogCallback(0, this);
            dialog.show();
        } catch (final Exception ignored) {}

        super.onGeolocationPermissionsShowPrompt(origin, callback);

        empty();
    }

    @Override
    public final void onHideCustomView() {
        final WebViewConfigurator cfg = this.browser;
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
            boolean isLandscape = settingCurrent.equals(settingStr);
            int orientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            ((Activity)ctx).setRequestedOrientation(orientation);
            cfg.customView.setVisibility(View.GONE);
            final ViewGroup decorView = (ViewGroup) ((Activity)ctx).getWindow().getDecorView();
            decorView.removeView(cfg.customView);
            cfg.customView = null;
            cfg.customViewCallback.onCustomViewHidden();
            cfg.webView.setVisibility(View.VISIBLE);

            if (ctx instanceof MainActivity) {
                ((MainActivity)ctx).applyFullscreen(AppConfig.fullscreen);
            }
        }
        empty();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String msg, JsResult jsResult) {
        try {
            final WebViewConfigurator cfg = this.browser;
            final int compose_close_wrap = R.string.au;
            final int allow_button = R.string.ak;
            final int negative = R.string.ai;
            final Context ctx = cfg.context;
            final InfoDialog dialog = new InfoDialog(ctx);
            dialog.message = ctx.getString(compose_close_wrap);
            dialog.htmlText = msg;
            dialog.secondaryText = ctx.getString(allow_button);
            dialog.secondaryListener = new JsResultHandler(jsResult, 1);
            dialog.primaryText = ctx.getString(negative);
            dialog.primaryListener = new JsResultHandler(jsResult, 0);
            dialog.show();
        } catch(final Exception e) {
            jsResult.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String msg, JsResult jsResult) {
        final WebViewConfigurator cfg = this.browser;
        final int compose_close_wrap = R.string.av;
        final int allow_button = R.string.ak;
        final int negative = R.string.ai;
        final Context ctx = cfg.context;
        final InfoDialog dialog = new InfoDialog(ctx);
        dialog.message = ctx.getString(compose_close_wrap);
        dialog.htmlText = msg;
        dialog.secondaryText = ctx.getString(allow_button);
        dialog.secondaryListener = new JsResultHandler(jsResult, 3);
        dialog.primaryText = ctx.getString(negative);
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
    public final void onProgressChanged(WebView webView, int i) {
        final WebViewConfigurator cfg = this.browser;
        final int counter = cfg.counter;
        if (counter >= 95 && i >= 40) {
            cfg.animateProgress(counter, 100, 100);
        }
        if (i >= 40 && cfg.progressBar.getVisibility() == View.VISIBLE) {
            cfg.progressBar.setVisibility(View.GONE);
        }
        if (i >= 60 && cfg.webView.getVisibility() != View.VISIBLE) {
            cfg.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, i);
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
        MainActivity activity = cfg.bridge;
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
        int sym = 332341;
        ViewTaskState evt = new ViewTaskState(sym);
        // A refused view leaves the window as it is (no landscape turn, no fullscreen),
        // since no hide call restores it.
        if (!AppConfig.customViewDisabled) {
            EventBus.getDefault().post(evt);
        }
        MainApplication.enabled = true;
        MainApplication.configured = true;

        final WebViewConfigurator cfg = this.browser;
        if (!AppConfig.customViewDisabled && cfg.context instanceof MainActivity) {
            ((MainActivity)cfg.context).applyFullscreen(true);
        }

        final Context ctx = cfg.context;
        if (AppConfig.customViewDisabled) {
            customViewCallback.onCustomViewHidden();
        } else {
            cfg.webView.setVisibility(View.GONE);
            View prev = cfg.customView;
            if (prev != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                empty();
                return;
            }
            ViewParent parent = view.getParent();
            if (parent != null) {
                ViewGroup vg = (ViewGroup)parent;
                vg.removeView(view);
            }
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
            cfg.customView = view;
            ViewGroup decorView = (ViewGroup)((Activity)cfg.context).getWindow().getDecorView();
            decorView.addView(cfg.customView, lp);
            cfg.customViewCallback = customViewCallback;
        }

        if (AppConfig.showPopup) {
            final MainActivity act = (MainActivity) ctx;
            final PopupWindow pw = act.popupWindow;
            final int R_dm = R.id.dm;
            View dmView = act.findViewById(R_dm);
            pw.showAsDropDown(dmView);
            new PopupDismisser(pw).start();
        }

        super.onShowCustomView(view, customViewCallback);
        empty();
    }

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
        if (view == null) {
            int layoutId = R.layout.ag;
            view = LayoutInflater.from(cfg.context).inflate(layoutId, null);
            cfg.fullscreenView = view;
        }
        empty();
        return cfg.fullscreenView;
    }
}
