package app.ui;

import java.util.Hashtable;

/** Headers sent with the home page. */
public final class HeaderCache {
    /**
     * loadHomeUrl copies this into a fresh HashMap for every load.
     */
    public static Hashtable<String, String> headers = new Hashtable<>();

    private HeaderCache() {
    }
}
