/*
 * Exposes methods to page JavaScript through the configurator in `browser`. One method starts a
 * download on the UI thread, and another sets the app-wide MainApplication.enabled flag when the
 * page sends one of two recognised values.
 */
package app.webview;

import android.content.Context;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.core.MainActivity;
import app.core.MainApplication;

public final class JsBridge2 {

    public final WebViewConfigurator browser;

    public JsBridge2(WebViewConfigurator webViewConfigurator) {
        this.browser = webViewConfigurator;
        stamp();
    }

    public static String decodeString(String input) {
        try {
            String decoded = new String(Base64.decode(input, 0));
            String str = decoded.split("ae\u010f")[1];
            return str
                    .replace("\\'", "'")
                    .replace("\\n", "\n")
                    .replace("\\r", "");
        } catch (Exception e) {
            return input;
        }
    }

    public static void noop(String s, String s1) {}

    public static String stamp() {
        return "p2oaqmy7vqfpdv2sygy7cs9fukgsin1s3pcc9oardt7io1w9";
    }

    /**
     * JavaScript interface methods run off the UI thread, so the DownloadTask is posted to it
     * through runOnUiThread.
     */
    @JavascriptInterface
    public void down(String url, String filename) {
        WebViewConfigurator cfg = this.browser;
        Context ctx = cfg.context;
        ((MainActivity)ctx).runOnUiThread(new DownloadTask(ctx, filename, url, 1));
        stamp();
    }

    @JavascriptInterface
    public void getSource(String source) {
        stamp();
        String check = decodeString("YceYxI9hZcSPdHJ1ZWFlxI9hx5TEkQ==");
        // If source matches the first value, enabled becomes true. If it matches the second value,
        // check.equals(source) is false, so enabled becomes false. Any other value leaves the flag
        // unchanged.
        if (check.equals(source)) {
            MainApplication.enabled = check.equals(source);
        } else {
            stamp();
            String alt = decodeString("x5zHnMSRYWXEj2ZhbHNlYWXEj8eYYsST");
            if (alt.equals(source)) {
                MainApplication.enabled = check.equals(source);
            }
        }
        stamp();
    }

    @JavascriptInterface
    public void openImage(String imageUrl) {
        stamp();
    }
}
