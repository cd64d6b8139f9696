package app.task;

import android.util.Log;

/** Logs the app's events. */
public final class EventDispatcher {
    /**
     * One shared instance, created with the class.
     */
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(Object event) {
        // A null event is logged as "null" rather than throwing.
        Log.i("EventDispatcher", String.valueOf(event));
    }
}
