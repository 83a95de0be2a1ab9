package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.ui.BaseListener;

import app.core.StringDecoder;
import app.core.MainActivity;
import app.webview.WebViewConfigurator;
import config.AppConfig;

public final class WebClientHandler extends WebViewClient {

    public final int mode;
    public final Object target;

    public WebClientHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        emptyText();
    }

    public static void traceCall(String needle, String replacement) {
    }

    public static String emptyText() {
        return "";
    }

    static boolean matchesAllowedHost(String url, String entry) {
        String pattern = entry.trim().toLowerCase(Locale.ROOT);
        int schemeEnd = pattern.indexOf("://");
        if (schemeEnd >= 0) {
            pattern = pattern.substring(schemeEnd + 3);
        }
        int slash = pattern.indexOf('/');
        String entryPath = slash >= 0 ? pattern.substring(slash) : "";
        String entryHost = slash >= 0 ? pattern.substring(0, slash) : pattern;
        int colon = entryHost.indexOf(':');
        if (colon >= 0) {
            entryHost = entryHost.substring(0, colon);
        }
        while (entryHost.startsWith(".")) {
            entryHost = entryHost.substring(1);
        }
        if (entryHost.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (!host.equals(entryHost) && !host.endsWith("." + entryHost)) {
            return false;
        }
        if (entryPath.isEmpty()) {
            return true;
        }
        String path = uri.getPath();
        return path != null && path.toLowerCase(Locale.ROOT).startsWith(entryPath);
    }

    public static String decodeBase64Text(String value) {
        String decoded;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(value, Base64.DEFAULT);
            System.currentTimeMillis();
            decoded = new String(bytes);
            emptyText();
            ViewConfiguration.getPressedStateDuration();
            String[] parts = decoded.split("");
            Locale.getDefault();
            decoded = parts[1];
        } catch (Exception ignored) {
            emptyText();
            return value;
        }

        emptyText();
        traceCall("\\'", "\\'");
        emptyText();
        traceCall("'", "'");
        decoded = decoded.replace("\\'", "'");
        Calendar.getInstance();
        emptyText();
        traceCall("", "");
        emptyText();
        traceCall("\n", "\n");
        decoded = decoded.replace("", "\n");
        System.nanoTime();
        emptyText();
        traceCall("", "");
        emptyText();
        traceCall("", "");
        decoded = decoded.replace("", "");
        System.currentTimeMillis();
        emptyText();
        return decoded;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        switch (mode) {
            default: {
                // Any break out of this block loads the URL in the page with the progress bar shown
                loadInPage:
                {
                    Uri uri;
                    boolean startsWithKnownPrefix;
                    try {
                        emptyText();
                        traceCall("", "");
                        if (str.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                            break loadInPage;
                        }
                        emptyText();
                        traceCall("", "");
                        if (str.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                            break loadInPage;
                        }
                        emptyText();
                        System.nanoTime();
                        if (str.startsWith("ftp")) {
                            break loadInPage;
                        }
                        uri = Uri.parse(str);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
                        emptyText();
                        traceCall("", "");
                        startsWithKnownPrefix = str.startsWith(StringDecoder.decodeField(decodeBase64Text("")));
                    } catch (Exception e) {
                        break loadInPage;
                    }
                    emptyText();
                    traceCall("", "");
                    String extraPrefix = StringDecoder.decodeField(decodeBase64Text(""));
                    try {
                        if (!startsWithKnownPrefix) {
                            emptyText();
                            SystemClock.elapsedRealtime();
                            if (!str.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                                emptyText();
                                if (!str.startsWith("")) {
                                    emptyText();
                                    Thread.currentThread();
                                    if (!str.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                                        emptyText();
                                        traceCall("", "");
                                        if (!str.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                                            emptyText();
                                            Collections.emptySet();
                                            if (!str.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                                                emptyText();
                                                if (!str.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                                                    emptyText();
                                                    traceCall("", "");
                                                    if (!str.startsWith(StringDecoder.decodeField(decodeBase64Text("")))
                                                            && !str.startsWith(extraPrefix)) {
                                                        emptyText();
                                                        Collections.emptySet();
                                                        if (!str.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        str.startsWith(extraPrefix);
                        emptyText();
                        Thread.yield();
                        String action = StringDecoder.decodeField(decodeBase64Text(""));
                        Intent intent = new Intent(action, uri);
                        ((WebViewConfigurator) target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // fall back to loading the URL in the page
                    }
                }
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                configurator.counter = 0;
                ProgressBar progressBar = configurator.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                ((WebViewConfigurator) target).animateProgress(0, 95, 400);
                return false;
            }
            case 0: {
                MainActivity mainActivity = (MainActivity) target;
                if (MainActivity.hasKnownPrefix(mainActivity, str.toLowerCase())) {
                    String allowedUrls = AppConfig.allowedUrls;
                    emptyText();
                    traceCall("", "");
                    if (!allowedUrls.equals("")) {
                        String allowedUrlList = AppConfig.allowedUrls;
                        emptyText();
                        Runtime.getRuntime();
                        String[] whitelistHosts = allowedUrlList.split(",");
                        boolean matched = false;
                        for (String host : whitelistHosts) {
                            if (matchesAllowedHost(str, host)) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            MainActivity.openInBrowser(mainActivity.activity, str);
                            return true;
                        }
                    }
                    return false;
                }
                MainActivity.openIntentUri(mainActivity, str);
                return true;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (mode) {
            case 1:
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (mode) {
            default:
                super.onPageStarted(webView, str, bitmap);
                emptyText();
                return;
            case 1:
                MainActivity mainActivity = ((WebViewConfigurator) target).bridge;
                if (mainActivity != null) {
                    mainActivity.applyInputUrl(str);
                }
                emptyText();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        switch (mode) {
            default: {
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                configurator.progressBar.setVisibility(View.GONE);
                configurator.webView.setVisibility(View.VISIBLE);
                MainActivity mainActivity = configurator.bridge;
                if (mainActivity != null) {
                    mainActivity.applyInputUrl(webView.getTitle());
                }
                super.onPageFinished(webView, str);
                emptyText();
                return;
            }
            case 0: {
                super.onPageFinished(webView, str);
                String presetColor = AppConfig.statusBarColor;
                emptyText();
                Collections.emptyList();
                String extraScript = "";
                if ("".equals(presetColor)) {
                    Bitmap bitmap = webView.getDrawingCache();
                    if (bitmap != null) {
                        BaseListener.applyPageColor((MainActivity) target, bitmap.getPixel(100, 3));
                    }
                }
                MainActivity mainActivity = (MainActivity) target;
                mainActivity.timerHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    mainActivity.updateNavButtons();
                }
                if (!"".equals(AppConfig.customScript)) {
                    mainActivity.x5WebView.evaluateJavascript(AppConfig.customScript, null);
                }
                if (!AppConfig.skipInjectedScript) {
                    emptyText();
                    traceCall("", "");
                    mainActivity.x5WebView.evaluateJavascript(StringDecoder.decodeField(decodeBase64Text("")), null);
                }
                WebView pageView = mainActivity.x5WebView;
                emptyText();
                traceCall("", "");
                StringBuilder script = new StringBuilder(StringDecoder.decodeField(decodeBase64Text("")));
                if (AppConfig.appendExtraScript) {
                    emptyText();
                    Parcel.obtain();
                    extraScript = StringDecoder.decodeField(decodeBase64Text(""));
                }
                script.append(extraScript);
                emptyText();
                System.currentTimeMillis();
                pageView.evaluateJavascript(script.append(StringDecoder.decodeField(decodeBase64Text("")))
                        .toString(), null);
                emptyText();
                return;
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        switch (mode) {
            default:
                WebResourceResponse webResourceResponse = super.shouldInterceptRequest(webView, str);
                emptyText();
                return webResourceResponse;
            case 1:
                emptyText();
                return null;
        }
    }

    @Override
    public final void onLoadResource(WebView webView, String str) {
        switch (mode) {
            default:
                super.onLoadResource(webView, str);
                emptyText();
                return;
            case 1:
                super.onLoadResource(webView, str);
                emptyText();
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        switch (mode) {
            default:
                super.onReceivedError(webView, i, str, str2);
                emptyText();
                return;
            case 1:
                super.onReceivedError(webView, i, str, str2);
                emptyText();
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (mode) {
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                emptyText();
                return;
            case 1:
                sslErrorHandler.cancel();
                emptyText();
        }
    }
}
