/*
 * Routes URL loads and page events for an X5 WebView, with the int mode picking the behaviour and
 * the target object supplying the screen it acts on. In mode 0 the target is used as a
 * MainActivity: URLs with a known prefix are kept in the page only if they pass the
 * comma-separated host list in AppConfig.allowedUrls, and others go out through MainActivity
 * helpers; when a page finishes, the status colour is sampled, a timer message is scheduled and
 * scripts are injected. In the other modes the target is used as a WebViewConfigurator: some URLs
 * are handed to another app through an Intent, the rest load in the page behind an animated
 * progress bar, and finishing hides the bar and reports the page title. Mode 1 also gets the
 * request-based URL callback, the start-of-page URL report and SSL-error cancelling.
 */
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

    /**
     * Chooses the branch in every callback; 0 and 1 have their own cases, and any other value
     * takes the default paths.
     */
    public final int mode;
    /**
     * Cast to MainActivity on mode-0 paths and to WebViewConfigurator on the others, so a target
     * of the wrong type throws ClassCastException in the first callback that casts it.
     */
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
        // Strips every leading dot, so ".example.com" and "example.com" behave the same and the
        // suffix test below adds exactly one dot.
        while (entryHost.startsWith(".")) {
            entryHost = entryHost.substring(1);
        }
        // An entry with no host left, such as a blank entry, one made only of a path, or only
        // dots, matches nothing.
        if (entryHost.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // URLs without a host, for example mailto: or data: links, can never match any entry.
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (!host.equals(entryHost) && !host.endsWith("." + entryHost)) {
            return false;
        }
        // With no path in the entry, the whole host and all its subdomains are allowed, whatever
        // the URL's scheme or port.
        if (entryPath.isEmpty()) {
            return true;
        }
        String path = uri.getPath();
        // A plain prefix test, so entry path "/docs" also accepts "/docsarchive"; a URL with no
        // path is rejected once the entry names a path.
        return path != null && path.toLowerCase(Locale.ROOT).startsWith(entryPath);
    }

    /**
     * Decodes Base64 text with the platform default charset and then adjusts the result; any
     * exception on the way, such as input that is not valid Base64, makes it return the input
     * unchanged.
     */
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
        // Turns each escaped quote (backslash followed by a single quote) into a bare single
        // quote.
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
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Mode 0 has its own case; every other mode, including 1, uses the default block.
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
                        // The early checks below send a URL straight to the in-page load: two
                        // decoded prefixes, "ftp", a URL that parses with no scheme, or any
                        // exception while checking.
                        if (url.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                            break loadInPage;
                        }
                        emptyText();
                        traceCall("", "");
                        if (url.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                            break loadInPage;
                        }
                        emptyText();
                        System.nanoTime();
                        if (url.startsWith("ftp")) {
                            break loadInPage;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
                        emptyText();
                        traceCall("", "");
                        // Kept outside the try so the result is still usable after it; a URL with
                        // this prefix skips the chain of prefix checks below and goes straight to
                        // the Intent.
                        startsWithKnownPrefix = url.startsWith(StringDecoder.decodeField(decodeBase64Text("")));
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
                            if (!url.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                                emptyText();
                                if (!url.startsWith("")) {
                                    emptyText();
                                    Thread.currentThread();
                                    if (!url.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                                        emptyText();
                                        traceCall("", "");
                                        if (!url.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                                            emptyText();
                                            Collections.emptySet();
                                            if (!url.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                                                emptyText();
                                                if (!url.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
                                                    emptyText();
                                                    traceCall("", "");
                                                    if (!url.startsWith(StringDecoder.decodeField(decodeBase64Text("")))
                                                            && !url.startsWith(extraPrefix)) {
                                                        emptyText();
                                                        Collections.emptySet();
                                                        if (!url.startsWith(StringDecoder.decodeField(decodeBase64Text("")))) {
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
                        // Control reaching this point has matched the known prefix or one of the
                        // prefixes in the chain above; it is now handed to another app.
                        url.startsWith(extraPrefix);
                        emptyText();
                        Thread.yield();
                        String action = StringDecoder.decodeField(decodeBase64Text(""));
                        // The Intent carries a decoded action and the parsed URI; returning true
                        // tells the WebView the load was handled. A failure here, such as no
                        // activity that can take the Intent, falls out to the in-page load.
                        Intent intent = new Intent(action, uri);
                        ((WebViewConfigurator) target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // fall back to loading the URL in the page
                    }
                }
                // In-page load: the progress bar is reset to 0 and shown before the animation
                // starts, and returning false lets the WebView load the URL itself; onPageFinished
                // hides the bar again.
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                configurator.progress = 0;
                ProgressBar progressBar = configurator.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                configurator.animateProgress(0, 95, 400);
                return false;
            }
            case 0: {
                MainActivity mainActivity = (MainActivity) target;
                // The lowercased URL is tested for a known prefix; URLs without one go to
                // openIntentUri and are consumed with true.
                if (MainActivity.hasKnownPrefix(mainActivity, url.toLowerCase())) {
                    String allowedUrls = AppConfig.allowedUrls;
                    emptyText();
                    traceCall("", "");
                    if (!allowedUrls.equals("")) {
                        emptyText();
                        Runtime.getRuntime();
                        String[] whitelistHosts = allowedUrls.split(",");
                        boolean matched = false;
                        for (String host : whitelistHosts) {
                            if (matchesAllowedHost(url, host)) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            MainActivity.openInBrowser(mainActivity.activity, url);
                            return true;
                        }
                    }
                    return false;
                }
                MainActivity.openIntentUri(mainActivity, url);
                return true;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Only mode 1 sends request-based callbacks through the URL-string logic above; in every
        // other mode, mode 0 included, the WebViewClient default is used for this overload.
        switch (mode) {
            case 1:
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Mode 1 reports the starting URL to the host screen, when one is set, instead of calling
        // the default handler.
        switch (mode) {
            default:
                super.onPageStarted(webView, url, bitmap);
                emptyText();
                return;
            case 1:
                MainActivity mainActivity = ((WebViewConfigurator) target).host;
                if (mainActivity != null) {
                    mainActivity.applyInputUrl(url);
                }
                emptyText();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (mode) {
            // Every mode except 0: the page is revealed, the progress bar is hidden, and the host
            // screen, if set, gets the page title through the same method mode 1 uses for the
            // starting URL.
            default: {
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                configurator.progressBar.setVisibility(View.GONE);
                configurator.webView.setVisibility(View.VISIBLE);
                MainActivity mainActivity = configurator.host;
                if (mainActivity != null) {
                    mainActivity.applyInputUrl(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                emptyText();
                return;
            }
            case 0: {
                super.onPageFinished(webView, url);
                String presetColor = AppConfig.statusBarColor;
                emptyText();
                Collections.emptyList();
                String extraScript = "";
                // With no preset status colour, the colour is taken from the pixel at x 100, y 3
                // of the drawing cache; the call is skipped when the cache is null, for example
                // when drawing cache is not enabled.
                if ("".equals(presetColor)) {
                    Bitmap bitmap = webView.getDrawingCache();
                    if (bitmap != null) {
                        BaseListener.applyPageColor((MainActivity) target, bitmap.getPixel(100, 3));
                    }
                }
                MainActivity mainActivity = (MainActivity) target;
                // Sends message 0 to the timer handler 5000 ms after each finished page.
                mainActivity.timerHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, so it is parsed before being
                // compared with 16.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    mainActivity.updateNavButtons();
                }
                // The scripts run in a fixed order: the configured custom script if not empty,
                // then the injected script unless AppConfig.skipInjectedScript is set, then one
                // assembled script; all pass a null callback, so their results are ignored.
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
                // The assembled script is a decoded prefix, an optional extra part chosen by
                // AppConfig.appendExtraScript (an empty string otherwise), and a decoded suffix,
                // in that order.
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
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (mode) {
            default:
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                emptyText();
                return response;
            // Returning null in mode 1 lets the WebView fetch every resource itself without
            // interception.
            case 1:
                emptyText();
                return null;
        }
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        switch (mode) {
            default:
                super.onLoadResource(webView, url);
                emptyText();
                return;
            case 1:
                super.onLoadResource(webView, url);
                emptyText();
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (mode) {
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyText();
                return;
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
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
            // In mode 1 a page with an SSL certificate error is never loaded: the handler is
            // cancelled rather than told to proceed.
            case 1:
                sslErrorHandler.cancel();
                emptyText();
        }
    }
}
