/*
 * Animates a PullLayout's content to a target position by driving a Scroller from the layout's
 * message queue. tryScrollTo works out the remaining distance and starts a scroll over it. Each
 * run then reads the scroller's new offset, moves the layout by only the change since the previous
 * frame, and posts itself again until the scroller finishes. The running flag is true from the
 * start of a scroll until the frame that sees it finish.
 */
package app.widget;

import android.widget.Scroller;

public final class FlingRunnable implements Runnable {
    public final PullLayout layout;
    public final Scroller scroller;
    public int lastY;
    public boolean running;

    public FlingRunnable(PullLayout pullLayout) {
        this.layout = pullLayout;
        this.running = false;
        this.scroller = new Scroller(pullLayout.getContext());
    }

    public final void tryScrollTo(int to, int duration) {
        PullLayout pullLayout = this.layout;
        int currentPos = pullLayout.indicator.currentPos;
        if (currentPos == to) {
            return;
        }
        // The scroll always runs from 0 to the distance, so lastY starts at 0; e.g. moving from
        // pos 30 to 100 scrolls 0 to 70.
        int distance = to - currentPos;
        // Drops any frame still queued from an earlier scroll, so two loops never move the layout
        // at once.
        pullLayout.removeCallbacks(this);
        this.lastY = 0;
        Scroller scroller = this.scroller;
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        scroller.startScroll(0, 0, 0, distance, duration);
        pullLayout.post(this);
        this.running = true;
    }

    @Override
    public final void run() {
        boolean finished = (this.scroller.computeScrollOffset() && !this.scroller.isFinished()) ? false : true;
        int currY = this.scroller.getCurrY();
        // Only the change since the previous frame is passed on, because movePos moves relative to
        // the current position.
        int deltaY = currY - this.lastY;
        if (finished) {
            this.running = false;
            this.lastY = 0;
            this.layout.removeCallbacks(this);
            // On finish, a layout that has moved off its start while auto-refreshing gets
            // onRelease(true), just as if the user had let go.
            if (this.layout.indicator.hasLeftStart() && this.layout.isAutoRefresh()) {
                this.layout.onRelease(true);
                return;
            }
            return;
        }
        this.lastY = currY;
        this.layout.movePos(deltaY);
        this.layout.post(this);
    }
}
