// Stand-in for an outside download engine's service proxy holder (stubs/): only the member TaskRunnable.startTask uses; its owner is a ServiceProxy.
package download;

import app.task.ResultCallback;

public final class ServiceProxies {
    public static ResultCallback current;
}
