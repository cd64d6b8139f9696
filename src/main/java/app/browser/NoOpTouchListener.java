/*
 * Touch listener that never consumes a touch: every kind returns false, so each event goes on to
 * the view's own handling.
 */
package app.browser;

import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {

    public final int kind;

    public NoOpTouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, android.view.MotionEvent event) {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
        return false;
    }
}
