// Stand-in for an outside list scrolling helper (stubs/): only the member TaskRunnable case 1 uses.
package scroll;

import android.widget.ListView;

public final class ScrollHelper {
    public static void scrollListBy(ListView listView, int y) {
        listView.scrollListBy(y);
    }
}
