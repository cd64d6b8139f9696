// Stand-in for an obfuscated support-library lifecycle event (stubs/): only the constants TaskRunnable case 5 uses.
package androidx.lifecycle;

public enum j_2 {
    ON_PAUSE,
    ON_STOP
}
