/*
 * Dismisses the notice first. An empty link only closes it, and any other link is passed to
 * MainActivity.loadUrl.
 */
package app.webview2;

import android.content.DialogInterface;

import app.core.MainActivity;

// The notice's confirm button opens its link in the page.
public final class NoticeConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String link;

    public NoticeConfirmListener(MainActivity activity, String link) {
        this.activity = activity;
        this.link = link;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!"".equals(link)) {
            activity.loadUrl(link);
        }
    }
}
