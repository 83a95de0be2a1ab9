/*
 * Public fields collect a title, text parts, two labels and two listeners. show then builds, shows
 * and returns a dialog the user cannot dismiss without a button. The text is the message followed
 * by htmlText rendered as HTML.
 */
package app.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;

// A two-button dialog: a title, a plain message and an HTML text from the page.
public final class InfoDialog {
    public final Context context;
    public String title;
    public String message;
    public String htmlText;
    public String primaryText;
    public DialogInterface.OnClickListener primaryListener;
    public String secondaryText;
    public DialogInterface.OnClickListener secondaryListener;

    public InfoDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (message != null) {
            text.append(message);
        }
        if (htmlText != null) {
            // The newline goes in only when the message already added text, so a missing or empty
            // message starts straight with the HTML.
            if (text.length() > 0) {
                text.append('\n');
            }
            // FROM_HTML_MODE_LEGACY needs API 24; the rendered formatting stays as spans in the
            // dialog text.
            text.append(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
        }
        // primaryText goes to the negative slot and secondaryText to the positive slot, which sets
        // their order in the platform layout.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setNegativeButton(primaryText, primaryListener)
                .setPositiveButton(secondaryText, secondaryListener)
                .create();
        dialog.show();
        return dialog;
    }
}
