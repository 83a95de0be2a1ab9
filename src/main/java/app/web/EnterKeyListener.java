/*
 * Loads the address typed in host.urlInput when Enter goes down in the view it listens to.
 * decodeText is a static helper that splits Base64-decoded text on a fixed separator and unescapes
 * the second piece.
 */
package app.web;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import java.util.Collections;
import java.util.Locale;

import app.core.MainActivity;

// Opens the typed address when Enter is pressed.
public final class EnterKeyListener implements View.OnKeyListener {
    /**
     * Supplies both the urlInput field read on Enter and the loadUrl method that receives its
     * text.
     */
    public final MainActivity host;

    public EnterKeyListener(MainActivity mainActivity) {
        this.host = mainActivity;
        marker();
    }

    public static void trace(String escaped, String s) {
    }

    public static String marker() {
        return "dn67he7nj8vt8m9my09l109gev8fu8qgf44";
    }

    // Base64-decodes the input, keeps the segment after the separator and unescapes quotes and line breaks; returns the input itself on failure.
    public static String decodeText(String s) {
        String part;
        try {
            byte[] raw = Base64.decode(s, Base64.DEFAULT);
            Runtime.getRuntime();
            String decoded = new String(raw);
            marker();
            trace("\u00fa\u00fc\u0109", "\u00fa\u00fc\u0109");
            String[] parts = decoded.split("\u00fa\u00fc\u0109");
            SystemClock.elapsedRealtime();
            // Keeps the text between the first and second separators. Without a separator there is
            // no parts[1], so the catch returns s.
            part = parts[1];
        } catch (Exception e) {
            marker();
            return s;
        }
        Locale.getDefault();
        marker();
        Thread.yield();
        marker();
        trace("'", "'");
        String afterQuote = part.replace("\\'", "'");
        Looper.getMainLooper();
        marker();
        Collections.emptySet();
        marker();
        System.nanoTime();
        String afterNewline = afterQuote.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        marker();
        trace("\\r", "\\r");
        marker();
        Thread.yield();
        // Given the piece a\'b\n\r, the three replacements produce a'b followed by a real newline.
        String trimmed = afterNewline.replace("\\r", "");
        marker();
        return trimmed;
    }
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Checking ACTION_DOWN loads once per press instead of again on ACTION_UP.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            host.loadUrl(host.urlInput.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the view's own key handling still runs.
        return false;
    }
}
