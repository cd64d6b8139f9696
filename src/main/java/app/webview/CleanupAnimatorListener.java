/*
 * Animator listener that acts only when an animation ends: it removes every update and lifecycle
 * listener from the owning controller's progressAnimator, so a finished progress animation keeps
 * no references to them. The kind field picks the controller class that target is cast to, and the
 * start, repeat and cancel callbacks do nothing for any kind.
 */
package app.webview;

import android.animation.Animator;

public final class CleanupAnimatorListener implements Animator.AnimatorListener {
    /**
     * Kind 0 means target is a WebViewController, and any other value means an
     * X5WebViewController.
     */
    public final int kind;
    /**
     * The target must match kind, otherwise the cast in onAnimationEnd throws ClassCastException.
     */
    public final Object target;

    public CleanupAnimatorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void cancelAnimator(Animator animator) {
    }

    private final void clearAnimator(Animator animator) {
    }

    private final void finishAnimator(Animator animator) {
    }

    private final void pauseAnimator(Animator animator) {
    }

    private final void resumeAnimator(Animator animator) {
    }

    private final void startAnimator(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            case 0:
            default:
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                // This reads the controller's current progressAnimator field rather than the
                // animator argument. animateProgress cancels the old animator before it replaces
                // the field, so the end callback fired by that cancel still clears the old
                // animator.
                WebViewController webViewController = (WebViewController) this.target;
                webViewController.progressAnimator.removeAllUpdateListeners();
                webViewController.progressAnimator.removeAllListeners();
                return;
            default:
                X5WebViewController x5Controller = (X5WebViewController) this.target;
                x5Controller.progressAnimator.removeAllUpdateListeners();
                x5Controller.progressAnimator.removeAllListeners();
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {
        switch (this.kind) {
            case 0:
            default:
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 0:
            default:
                return;
        }
    }
}
