// Stand-in for an obfuscated support-library action menu view (stubs/): only the field TaskRunnable case 13 reads.
package androidx.appcompat.widget;

import popup.PopupHelper;

public class ActionMenuView {
    public PopupHelper t;
}
