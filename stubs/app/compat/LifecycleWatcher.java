// Stand-in for an outside activity lifecycle watcher (stubs/): only the field SwitchTask case 9 sets; case 10 unregisters it.
package app.compat;

import android.app.Application;

public abstract class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    public Object current;
}
