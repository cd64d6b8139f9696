package timer;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Holds the download bar's running transfer, which reset() stops, and the event lists that
 * SwitchTask case 12 hands events to.
 */
public final class TimerController {
    /** The transfer in progress, if any. */
    public static volatile HttpURLConnection running;
    /** The transfer that reset() stopped last. */
    public static volatile HttpURLConnection stopped;

    public final HashMap<String, LinkedList<Object>> listsByKey = new HashMap<>();

    /** Stops the running transfer. */
    public static void reset() {
        // running is read once, so the null check and disconnect() see the same connection.
        // running itself is not cleared.
        HttpURLConnection connection = running;
        stopped = connection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static void dispatch(LinkedList list, kotlinx.coroutines.scheduling.h_2 item) {
        list.add(item);
    }
}
