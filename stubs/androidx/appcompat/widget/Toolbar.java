// Stand-in for an obfuscated support-library toolbar (stubs/): only the field TaskRunnable case 13 reads.
package androidx.appcompat.widget;

public class Toolbar {
    public ActionMenuView a;
}
