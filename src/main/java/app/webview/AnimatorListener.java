/*
 * When an animation ends, casts target by mode, 0 to BrowserView and any other value to
 * WebViewConfigurator, and reads its progress bar.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

// Hides the progress bar once its animation has reached 100.
public final class AnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object target;

    public AnimatorListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        ProgressBar bar = mode == 0 ? ((BrowserView) target).progressBar : ((WebViewConfigurator) target).progressBar;
        // An animation that ends below 100, including one cancelled early, leaves the bar visible.
        if (bar.getProgress() >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
