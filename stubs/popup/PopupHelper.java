// Stand-in for an outside popup helper (stubs/): TaskRunnable case 13 only calls dismiss(), which PopupWindow has.
package popup;

import android.widget.PopupWindow;

public class PopupHelper extends PopupWindow {
}
