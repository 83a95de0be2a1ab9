/*
 * Every click dismisses the dialog, whatever the button or the mode it was built with.
 */
package app.webview;

import android.content.DialogInterface;

// The location prompt's other button: it closes the prompt.
public final class DialogCallback implements DialogInterface.OnClickListener {
    public final int mode;
    public final BrowserChromeClient client;

    public DialogCallback(int mode, BrowserChromeClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
