/*
 * Does the same job as DialogResultListener for the X5 JsResult type. The page's script waits for
 * confirm or cancel, and any mode other than 1 or 3 cancels.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

// Answers an X5 page's alert or confirm: 1 and 3 confirm, 0 and 2 cancel.
public final class JsResultHandler implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int mode;

    public JsResultHandler(JsResult result, int mode) {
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
