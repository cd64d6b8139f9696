// Stand-in for an obfuscated support-library activity class (stubs/): only the member TaskRunnable case 3 uses; its name says nothing, so it does nothing.
package androidx.activity;

import base.ActivityHolder;

public final class h_2 {
    public static void d(ActivityHolder holder) {
    }
}
