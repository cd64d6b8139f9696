package app.web;

import android.app.Application;

/**
 * The application: keeps itself for the classes that need a context before any screen, and the
 * flags that the web view paths share.
 */
public final class AppInitializer extends Application {
    /**
     * Null until onCreate below has run.
     */
    public static AppInitializer instance;
    /** Set by the page's getSource answer and by fullscreen video; portrait when true. */
    public static boolean portrait;
    public static boolean deviceTypeMatches;
    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any screen starts, so later classes can use it as a context.
        instance = this;
    }
}
