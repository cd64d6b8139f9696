// Stand-in for an outside download engine's dispatcher holder (stubs/): only the member TaskRunnable.startTask uses.
package download;

import scheduler.Dispatcher;

public final class Dispatchers {
    public static final Dispatcher main = new Dispatcher();
}
