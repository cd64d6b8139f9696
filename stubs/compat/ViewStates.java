// Stand-in for an outside view compatibility helper (stubs/): only the member TaskRunnable case 1 uses.
package compat;

import android.view.View;

public final class ViewStates {
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
