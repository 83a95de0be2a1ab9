/*
 * Exposes methods to page JavaScript through WebView's JavaScript interface. One starts a download
 * of a data URL, and another sets a global flag from a string the page sends.
 */
package app.webview;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.core.MainActivity;
import app.core.MainApplication;

public final class JsBridge {
    public final BrowserView host;
    public static String decodeText(String b64) {
        String result = b64; // fallback — never lose the original string
        try {
            byte[] decoded1 = Base64.decode(b64, Base64.DEFAULT);
            result = new String(decoded1);
            String[] parts1 = result.split("e\u01d6\u0111");
            result = parts1[1];
        } catch (Exception e) {
            return b64;
        }
        //replace special characters (escaped chars that form metacharacters)
        result = result.replace("\\\'", "\'");
        result = result.replace("\\n","\n");
        result = result.replace("\\r","");
        return result;
    }
    public JsBridge(BrowserView browserView) {
        this.host = browserView;
    }

    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        ((MainActivity)this.host.context).runOnUiThread(new DownloadTask(this.host.context, fileName, dataUrl, 0));
    }

    @JavascriptInterface
    public void getSource(String source) {
        String enabledValue = decodeText("w7phxJNlx5bEkXRydWVlx5bEkWXFq8ST");
        if (!enabledValue.equals(source)) {
            if (decodeText("w7pixJVlx5bEkWZhbHNlZceWxJHHmGLEgQ==").equals(source)) {
                MainApplication.enabled = enabledValue.equals(source);
            }
        } else {
            MainApplication.enabled = enabledValue.equals(source);
        }
    }

    @JavascriptInterface
    public void openImage(String source) {
    }
}
