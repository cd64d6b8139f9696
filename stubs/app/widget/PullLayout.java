// Stand-in for an outside pull-to-refresh layout (stubs/): only the members TaskRunnable case 0 and FlingRunnable use.
package app.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class PullLayout extends ViewGroup {
    public int status;
    public final Indicator indicator = new Indicator();
    public final FlingRunnable flingRunnable = new FlingRunnable(this);
    private boolean autoRefresh;

    public PullLayout(Context context) {
        super(context);
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    // Scrolls the header back to the start position (200 ms).
    public void notifyRefreshComplete() {
        flingRunnable.tryScrollTo(0, 200);
    }

    // Scrolls the header back to the start position (200 ms).
    public void onRelease(boolean auto) {
        flingRunnable.tryScrollTo(0, 200);
    }

    public void movePos(int delta) {
        indicator.currentPos += delta;
    }

    // Where the header is; 0 is the start position.
    public static class Indicator {
        public int currentPos;

        public boolean hasLeftStart() {
            return currentPos != 0;
        }
    }
}
