/*
 * A WebView with the same edge-aware touch handling, extended directly from WebView and made
 * clickable. Its constructor installs a TouchListenerDispatcher as the standard touch listener.
 * Each event reaches touchListener first, then the press-and-move logic, then the superclass,
 * which calls the installed dispatcher. canScrollHorizontally reports scrollability from offset
 * and range. A static decodePayload extracts and unescapes the text after a delimiter in Base64
 * input, and falls back to the raw input on failure.
 */
package app.webview3;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;

import app.webview2.AppUtils;

import touch.TouchListenerDispatcher;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.core.MainActivity;

public class TouchWebView extends WebView {

    /**
     * Raw X of the most recent ACTION_DOWN; on each move it is compared with a fifth of
     * AppUtils.screenWidth.
     */
    public float touchStartX;
    /**
     * Separate from the listener installed in the constructor; it is called directly in
     * dispatchTouchEvent and its result is discarded.
     */
    public OnTouchListener touchListener;

    public void setParent(int parentId) {
        sentinel();
    }

    public static String sentinel() {
        return "pv8ix8scrn7j887s75pmns0b";
    }

    public static void discard(String s, String s2) {
    }

    public static String decodePayload(String base64Payload) {
        String payload;
        try {
            byte[] decoded = Base64.decode(base64Payload, 0);
            System.nanoTime();
            String decoded2 = new String(decoded);
            sentinel();
            discard("\u01d4\u01d6\u0115", "\u01d4\u01d6\u0115");
            // With no delimiter present, split yields one element and index 1 throws, so the catch
            // returns the input; otherwise the text between the first two delimiters is used.
            payload = decoded2.split("\u01d4\u01d6\u0115")[1];
        } catch (Exception e) {
            sentinel();
            return base64Payload;
        }
        Collections.emptySet();
        sentinel();
        VelocityTracker.obtain();
        sentinel();
        discard("'", "'");
        String replace = payload.replace("\\'", "'");
        sentinel();
        discard("\\n", "\\n");
        sentinel();
        System.currentTimeMillis();
        String replace2 = replace.replace("\\n", "\n");
        sentinel();
        discard("\\r", "\\r");
        sentinel();
        // Escaped quotes become quotes and escaped newlines become newlines, while escaped
        // carriage returns are removed entirely.
        String replace3 = replace2.replace("\\r", "");
        Executors.defaultThreadFactory();
        sentinel();
        return replace3;
    }

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Registered through setOnTouchListener, so View.dispatchTouchEvent invokes it during the
        // super call, after touchListener has already seen the event.
        setOnTouchListener(new TouchListenerDispatcher(2, this));
        sentinel();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchListenerWebview(OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
        sentinel();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        sentinel();
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        sentinel();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // When content fits the viewport, neither direction scrolls.
        if (range == 0) return false;
        if (direction < 0) return offset > 0;
        else return offset < range - 1;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Disallows parent interception before anything else, so the parent cannot take the press
        // itself.
        requestDisallowInterceptTouchEvent(true);
        if (touchListener != null) touchListener.onTouch(this, event);

        switch (event.getAction()) {
            case 0:
                event.getRawY();
                touchStartX = event.getRawX();
                break;
            case 2:
                // The parent may intercept moves whose gesture started below a fifth of AppUtils.screenWidth
                requestDisallowInterceptTouchEvent(touchStartX >= AppUtils.screenWidth * 1.0f / 5.0f);
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public void setWebViewPage(MainActivity mainActivity) {
        sentinel();
    }
}
