// Stand-in for an outside activity-stop compatibility helper (stubs/): only the fields SwitchTask case 11 reads.
package app.compat;

import java.lang.reflect.Method;

public final class ActivityStopper {
    public static Method stopMethod;
    public static Method fallbackStopMethod;
}
