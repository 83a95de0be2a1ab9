/*
 * Each instance is bound to one android.webkit JsResult. The page's script waits until confirm or
 * cancel is called, so each button must lead to one of them.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

// Answers a system-view page's alert or confirm: 1 and 3 confirm, 0 and 2 cancel.
public final class DialogResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int mode;

    public DialogResultListener(JsResult result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 1 || mode == 3) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
