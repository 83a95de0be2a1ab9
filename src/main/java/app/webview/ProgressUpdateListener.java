/*
 * Each animation frame writes the animated value into the target's progress field and into its
 * bar, so the two stay equal. mode selects the cast, and a mismatched target throws
 * ClassCastException.
 */
package app.webview;

import android.animation.ValueAnimator;

// Moves the progress bar with the animator: mode 0 for a BrowserView, 1 for a WebViewConfigurator.
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public ProgressUpdateListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The cast needs an animator built from int values, as ValueAnimator.ofInt gives.
        int value = (Integer) animator.getAnimatedValue();
        if (mode == 0) {
            BrowserView view = (BrowserView) target;
            view.progress = value;
            view.progressBar.setProgress(value);
        } else {
            WebViewConfigurator view = (WebViewConfigurator) target;
            view.progress = value;
            view.progressBar.setProgress(value);
        }
    }
}
