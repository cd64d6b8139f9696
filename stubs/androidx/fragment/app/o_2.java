// Stand-in for an obfuscated support-library fragment class (stubs/): only the member TaskRunnable case 4 uses; its name says nothing, so it does nothing.
package androidx.fragment.app;

public class o_2 {
    public void e(boolean value) {
    }
}
