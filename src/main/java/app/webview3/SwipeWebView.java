/*
 * A WebView subclass built on BaseWebView that keeps touch gestures from being taken by its parent
 * unless a gesture starts near the left edge of the screen. An optional extra listener sees every
 * touch before the view handles it. dispatchTouchEvent records the press position and, on each
 * move, decides whether the parent may intercept. canScrollHorizontally answers from the scroll
 * metrics. A static decodePayload turns a Base64 string into text by taking the segment after a
 * delimiter and unescaping it.
 */
package app.webview3;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import app.webview2.AppUtils;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.core.widget.BaseWebView;
import app.core.MainActivity;

public class SwipeWebView extends BaseWebView {
    /**
     * Raw screen X of the latest press, read on every later move; it stays 0 until the first
     * press.
     */
    public float touchStartX;
    /**
     * Set only through setOnTouchListenerWebview and called with every event; its return value is
     * ignored, so it cannot consume events.
     */
    public View.OnTouchListener touchListener;

    public static String sentinel() {
        return "oyz80ibqpm394zgeqfez9fp45o2uhd0y";
    }

    public static void discard(String s, String s2) {
    }

    public SwipeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sentinel();
    }

    /**
     * Returns the input unchanged if anything throws, for example on invalid Base64.
     */
    public static String decodePayload(String base64Payload) {
        String payload;
        try {
            SystemClock.elapsedRealtime();
            byte[] decoded = Base64.decode(base64Payload, 0);
            TimeUnit.values();
            String decoded2 = new String(decoded);
            sentinel();
            discard("bc\u0101", "bc\u0101");
            // Keeps only the text between the first and second delimiter, so "x<d>y<d>z" gives
            // "y"; with no delimiter, index 1 throws and the catch returns the original string.
            payload = decoded2.split("bc\u0101")[1];
            Collections.emptySet();
        } catch (Exception e) {
            sentinel();
            return base64Payload;
        }
        sentinel();
        sentinel();
        discard("'", "'");
        String replace = payload.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        sentinel();
        discard("\\n", "\\n");
        sentinel();
        discard("\n", "\n");
        // Turns the two-character sequence backslash-n into a real newline; escaped carriage
        // returns are dropped next instead.
        String replace2 = replace.replace("\\n", "\n");
        sentinel();
        discard("\\r", "\\r");
        sentinel();
        SystemClock.uptimeMillis();
        String replace3 = replace2.replace("\\r", "");
        TimeUnit.values();
        sentinel();
        return replace3;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    public void setOnTouchListenerWebview(View.OnTouchListener onTouchListener) {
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

    public void setParent(int parentId) {
        sentinel();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // The range is content width minus visible width, so content that fits gives false.
        // Example: range 1000 and extent 400 give 600; rightward is true only while the offset is
        // below 599.
        return range != 0 && (direction < 0 ? offset > 0 : offset < range - 1);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Blocks parent interception from the press onward; only the move case below can release
        // it again.
        requestDisallowInterceptTouchEvent(true);
        if (this.touchListener != null) {
            this.touchListener.onTouch(this, motionEvent);
        }
        switch (motionEvent.getAction()) {
            // Action 0 is ACTION_DOWN and action 2 is ACTION_MOVE; other actions keep the earlier
            // decision.
            case 0:
                motionEvent.getRawY();
                this.touchStartX = motionEvent.getRawX();
                break;
            case 2:
                // The parent may intercept moves whose gesture started below a fifth of AppUtils.screenWidth
                requestDisallowInterceptTouchEvent(this.touchStartX >= AppUtils.screenWidth * 1.0f / 5.0f);
                break;
        }
        // The superclass still processes every event whatever the extra listener did.
        return super.dispatchTouchEvent(motionEvent);
    }

    public void setWebViewPage(MainActivity mainActivity) {
        sentinel();
    }
}
