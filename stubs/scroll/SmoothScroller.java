// Stand-in for an outside list auto-scroller (stubs/): only the members TaskRunnable case 1 uses.
package scroll;

import android.view.View;
import android.widget.ListView;

public class SmoothScroller {
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public final FlingState scroller = new FlingState();
    public View target;
    public ListView listView;

    // Animates while the list can still scroll in the fling's direction.
    public boolean shouldAnimate() {
        return listView.canScrollList(scroller.velocityY > 0 ? 1 : -1);
    }
}
