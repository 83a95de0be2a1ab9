/*
 * Handles clicks for many of MainActivity's buttons, picking the action by mode. Each click checks
 * whether currentView is a BaseWebView and sends page actions to x5WebView or systemWebView to
 * match. Only the engine built at startup is ever touched. Modes without a case do nothing.
 */
package app.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import app.core.MainActivity;
import app.core.widget.BaseWebView;

// The toolbar's, the video popup's and the intro's buttons.
public final class ActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public ActionClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        MainActivity a = activity;
        boolean x5 = a.currentView instanceof BaseWebView;
        switch (mode) {
            case 0: // intro: enter the app
                a.loadHomeUrl();
                break;
            case 3: { // popup: copy the page's address
                // Copies the active view's current address. The clip label "url" is only a
                // description and is not pasted.
                String url = x5 ? a.x5WebView.getUrl() : a.systemWebView.getUrl();
                ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
                a.popupWindow.dismiss();
                break;
            }
            case 4:
                // Back and forward run only when the history allows, so a click at either end does
                // nothing.
                if (x5 ? a.x5WebView.canGoBack() : a.systemWebView.canGoBack()) {
                    if (x5) a.x5WebView.goBack(); else a.systemWebView.goBack();
                }
                break;
            case 5:
                if (x5 ? a.x5WebView.canGoForward() : a.systemWebView.canGoForward()) {
                    if (x5) a.x5WebView.goForward(); else a.systemWebView.goForward();
                }
                break;
            case 6: // popup: close
                a.popupWindow.dismiss();
                break;
            case 7:
                // Loads the address field's text as typed; this code adds no scheme and does no
                // checking.
                a.loadUrl(a.urlInput.getText().toString());
                break;
            case 8:
            case 10: // the logo leads home too
                // Modes 8 and 10 load currentUrl afresh through loadUrl, whereas mode 9 reloads
                // whatever page the view is showing.
                a.loadUrl(a.currentUrl);
                break;
            case 9:
                if (x5) a.x5WebView.reload(); else a.systemWebView.reload();
                break;
            case 11: // intro: show its page
                a.webContainer.setVisibility(View.VISIBLE);
                break;
            case 12: // intro: hide its page
                a.webContainer.setVisibility(View.GONE);
                break;
            case 13: // intro: close the error panel
                a.errorContainer.setVisibility(View.GONE);
                break;
            case 14: // intro: retry its page
                a.errorContainer.setVisibility(View.GONE);
                // The error panel is hidden before the reload, and the reload goes to webView, the
                // intro's own view, not the main page views.
                a.webView.reload();
                break;
        }
    }
}
