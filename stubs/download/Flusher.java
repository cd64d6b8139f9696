// Stand-in for an outside download engine's flusher (stubs/): only the member TaskRunnable case 15 uses.
package download;

public interface Flusher {
    void flush();
}
