// Stand-in for an obfuscated support-library lifecycle owner (stubs/): only the members TaskRunnable case 5 uses.
package androidx.lifecycle;

public class w_2 {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public final Events f = new Events();

    // Receives the lifecycle events; keeps the last one.
    public static class Events {
        public Lifecycle.Event last;

        public void d(Lifecycle.Event event) {
            last = event;
        }
    }
}
