/*
 * Reacts to WebView callbacks for one of two host kinds, chosen by mode. In mode 0 it runs scripts
 * in the MainActivity's WebView after each load and checks navigation against a comma-separated
 * whitelist. In the other modes it drives a BrowserView's progress bar and URL field, and routes
 * navigation by prefix. The route can start an activity, consume the URL or load it in place with
 * a progress animation. Mode and target are fixed in the constructor, and the callbacks cast
 * target according to mode, so a mismatched pair fails with a ClassCastException at the first
 * callback that casts.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Calendar;

import app.core.MainActivity;
import app.core.StringDecoder;
import config.AppConfig;
import app.webview.BrowserView;

// Mode 0 serves a MainActivity, any other mode a BrowserView.
public final class BrowserWebClient extends WebViewClient {
    /**
     * Cast to MainActivity when mode is 0 and to BrowserView otherwise; the constructor does not
     * check its type.
     */
    public final Object target;
    /**
     * onPageFinished and the String shouldOverrideUrlLoading test for 0, while the other callbacks
     * test for 1. A mode such as 2 therefore gets BrowserView handling when a page finishes, but
     * the framework default on page start and on SSL errors.
     */
    public final int mode;

    public BrowserWebClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        blank();
    }

    public static void trace(String escaped, String s) {
    }

    public static String blank() {
        return "";
    }

    // Base64-decodes the input, keeps its second split segment and rewrites quotes and line breaks; returns the input itself on failure.
    public static String decodeText(String s) {
        String part;
        try {
            Calendar.getInstance();
            // Malformed Base64 makes decode throw IllegalArgumentException, and the catch then
            // returns s unchanged.
            byte[] raw = Base64.decode(s, Base64.DEFAULT);
            String decoded = new String(raw);
            blank();
            // An empty split pattern breaks the text between characters, so parts[1] is one
            // character; if there is no such piece, the exception path returns s.
            String[] parts = decoded.split("");
            VelocityTracker.obtain();
            part = parts[1];
        } catch (Exception e) {
            blank();
            return s;
        }
        ViewConfiguration.getLongPressTimeout();
        blank();
        trace("\\'", "\\'");
        blank();
        trace("'", "'");
        // The literal is backslash plus quote, so each escaped quote becomes a bare quote.
        String afterQuote = part.replace("\\'", "'");
        Looper.getMainLooper();
        blank();
        Calendar.getInstance();
        blank();
        System.nanoTime();
        // Replacing the empty target inserts a newline before every character and at the end, so a
        // piece "x" becomes newline, x, newline.
        String afterNewline = afterQuote.replace("", "\n");
        blank();
        trace("", "");
        blank();
        ViewConfiguration.getLongPressTimeout();
        String trimmed = afterNewline.replace("", "");
        Thread.currentThread();
        blank();
        return trimmed;
    }
    @Override
    public void onLoadResource(WebView webView, String url) {
        switch(this.mode) {
            case 1: {
                super.onLoadResource(webView, url);
                blank();
                break;
            }
            default: {
                super.onLoadResource(webView, url);
                blank();
                break;
            }
        }
    }
    @Override
    public void onPageFinished(WebView webView, String url) {
        switch(this.mode) {
            case 0: {
                super.onPageFinished(webView, url);
                MainActivity mainActivity = (MainActivity) target;
                // Queues message 0 on timerHandler five seconds after every finished load; how it
                // is handled is up to MainActivity.
                mainActivity.timerHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, so only updateNavButtons is
                // limited to API 16 and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    mainActivity.updateNavButtons();
                }
                String customScript = AppConfig.customScript;
                blank();
                String extraScript = "";
                trace("", "");
                // The configured script runs only when it is non-empty, and it is issued before
                // both decoded scripts.
                if (!"".equals(customScript)) {
                    mainActivity.systemWebView.evaluateJavascript(AppConfig.customScript, null);
                }
                // The first decoded script is skipped only when skipInjectedScript is set.
                if (!AppConfig.skipInjectedScript) {
                    WebView pageView = mainActivity.systemWebView;
                    blank();
                    pageView.evaluateJavascript(StringDecoder.decodeField(decodeText("")), null);
                }
                WebView pageView = mainActivity.systemWebView;
                blank();
                trace("", "");
                // The last script is built as head + optional middle + tail and evaluated in a
                // single call. When appendExtraScript is false, extraScript stays at its initial
                // value and adds nothing.
                StringBuilder script = new StringBuilder(StringDecoder.decodeField(decodeText("")));
                if (AppConfig.appendExtraScript) {
                    blank();
                    trace("", "");
                    extraScript = StringDecoder.decodeField(decodeText(""));
                }
                script.append(extraScript);
                blank();
                trace("", "");
                pageView.evaluateJavascript(script.append(StringDecoder.decodeField(decodeText(""))).toString(), null);
                blank();
                break;
            }
            default: {
                BrowserView browserView = (BrowserView) target;
                // Hides the progress bar shown by shouldOverrideUrlLoading and reveals the page.
                browserView.progressBar.setVisibility(View.GONE);
                browserView.webView.setVisibility(View.VISIBLE);
                MainActivity mainActivity = browserView.host;
                if (mainActivity != null) {
                    // The URL field receives the page title here, whereas onPageStarted put the
                    // URL in it.
                    mainActivity.applyInputUrl(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                blank();
                break;
            }
        }
    }
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch(this.mode) {
            case 1: {
                // The host's URL field shows the address while loading; this branch does not call
                // super.
                MainActivity mainActivity = ((BrowserView) target).host;
                if (mainActivity != null) {
                    mainActivity.applyInputUrl(url);
                }
                blank();
                break;
            }
            default: {
                super.onPageStarted(webView, url, bitmap);
                blank();
                break;
            }
        }
    }
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch(this.mode) {
            case 1: {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                blank();
                break;
            }
            default: {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                blank();
                break;
            }
        }
    }
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch(this.mode) {
            case 1: {
                // Stops any load that has a certificate error. The default branch reaches the same
                // result, because the framework's default handler also cancels.
                sslErrorHandler.cancel();
                blank();
                break;
            }
            default: {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                blank();
                break;
            }
        }
    }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch(this.mode) {
            case 1: {
                blank();
                // Returning null lets the WebView fetch the resource itself.
                break;
            }
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                blank();
                return response;
            }
        }
        return null;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch(this.mode) {
            case 1: {
                // Both overloads share the String logic in mode 1. The framework's default for
                // this overload forwards to the String overload, so mode 0 still reaches its
                // whitelist check.
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            }
            default: {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch(this.mode) {
            case 0: {
                MainActivity mainActivity = (MainActivity) target;
                // Only the prefix test uses the lowercased URL; the whitelist entries are matched
                // against the URL as given.
                if (MainActivity.hasKnownPrefix(mainActivity, url.toLowerCase())) {
                    String whitelist = AppConfig.allowedUrls;
                    blank();
                    Thread.yield();
                    if (!whitelist.equals("")) {
                        blank();
                        trace(",", ",");
                        boolean listed = false;
                        // Entries are used exactly as split, spaces included, and the first match
                        // ends the loop. With "a.com,b.org", a URL matching a.com stops after one
                        // check.
                        for (String entry : whitelist.split(",")) {
                            if (WebClientHandler.matchesAllowedHost(url, entry)) {
                                listed = true;
                                break;
                            }
                        }
                        // URLs outside the whitelist are handed to another app
                        if (!listed) {
                            MainActivity.openInBrowser(mainActivity.activity, url);
                            return true;
                        }
                    }
                    // Returning false lets the WebView load the URL when it is listed or when the
                    // whitelist is empty.
                    return false;
                }
                // A URL without a known prefix is passed to openIntentUri and consumed.
                MainActivity.openIntentUri(mainActivity, url);
                return true;
            }
            default: {
                // Every break out of this block skips the intent handling and loads the URL in the
                // view below.
                openInView:
                {
                    Uri uri;
                    boolean startsWithKnownPrefix;
                    try {
                        blank();
                        trace("", "");
                        // Matching either decoded prefix, starting with "ftp", or having no scheme
                        // keeps the load in the view. Any exception while checking does the same.
                        if (url.startsWith(StringDecoder.decodeField(decodeText("")))) {
                            break openInView;
                        }
                        blank();
                        trace("", "");
                        if (url.startsWith(StringDecoder.decodeField(decodeText("")))) {
                            break openInView;
                        }
                        blank();
                        System.currentTimeMillis();
                        if (url.startsWith("ftp")) {
                            break openInView;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break openInView;
                        }
                        blank();
                        // If this prefix matches, the chain below is skipped and the intent is
                        // started directly.
                        startsWithKnownPrefix = url.startsWith(StringDecoder.decodeField(decodeText("")));
                    } catch (Exception e) {
                        break openInView;
                    }
                    blank();
                    trace("", "");
                    String extraPrefix = StringDecoder.decodeField(decodeText(""));
                    try {
                        if (!startsWithKnownPrefix) {
                            blank();
                            if (!url.startsWith(StringDecoder.decodeField(decodeText("")))) {
                                blank();
                                trace("", "");
                                if (!url.startsWith("")) {
                                    blank();
                                    System.currentTimeMillis();
                                    if (!url.startsWith(StringDecoder.decodeField(decodeText("")))) {
                                        blank();
                                        Thread.yield();
                                        if (!url.startsWith(StringDecoder.decodeField(decodeText("")))) {
                                            blank();
                                            trace("", "");
                                            if (!url.startsWith(StringDecoder.decodeField(decodeText("")))) {
                                                blank();
                                                trace("", "");
                                                if (!url.startsWith(StringDecoder.decodeField(decodeText("")))) {
                                                    blank();
                                                    trace("", "");
                                                    if (!url.startsWith(StringDecoder.decodeField(decodeText("")))
                                                            && !url.startsWith(extraPrefix)) {
                                                        blank();
                                                        ViewConfiguration.getLongPressTimeout();
                                                        if (!url.startsWith(StringDecoder.decodeField(decodeText("")))) {
                                                            // no known prefix matched: the URL is consumed without loading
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
                        url.startsWith(extraPrefix);
                        blank();
                        trace("", "");
                        String action = StringDecoder.decodeField(decodeText(""));
                        // The Intent pairs a decoded action with the parsed uri. If startActivity
                        // throws, for example ActivityNotFoundException, the catch makes the load
                        // fall through to the view.
                        Intent intent = new Intent(action, uri);
                        ((BrowserView) target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // falls back to loading the URL in the view
                    }
                }
                BrowserView browserView = (BrowserView) target;
                // Reset so each navigation starts the bar from zero rather than from the previous
                // page's value.
                browserView.progress = 0;
                ProgressBar progressBar = browserView.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                // Animates from 0 toward 95 with 400 as the third argument, so the bar stops short
                // of full. onPageFinished hides it once loading finishes.
                browserView.animateProgress(0, 95, 400);
                // False lets the WebView load the URL itself.
                return false;
            }
        }
    }
}
