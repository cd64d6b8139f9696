/*
 * Copies each animated integer into a controller's progress bar and its progress field, so that
 * the field tracks the value on screen.
 */
package app.webview;

import android.animation.ValueAnimator;

public final class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;

    public final Object target;

    public ProgressAnimatorListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Mode 0 expects a WebViewController target, and any other mode expects a
        // X5WebViewController. A mismatch throws ClassCastException.
        switch (this.mode) {
            case 0:
                // getAnimatedValue must yield an Integer, as an int-valued animator gives.
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                WebViewController webViewController = (WebViewController) this.target;
                webViewController.progressBar.setProgress(intValue);
                // Stored back so that AppWebChromeClient.onProgressChanged reads the last shown
                // value as its lastProgress.
                webViewController.progress = intValue;
                return;
            default:
                int x5Value = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                X5WebViewController x5Controller = (X5WebViewController) this.target;
                x5Controller.progressBar.setProgress(x5Value);
                x5Controller.progress = x5Value;
                return;
        }
    }
}
