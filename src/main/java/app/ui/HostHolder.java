package app.ui;

import app.web.WebHostActivity;

/** Holds the main screen for a listener that acts on it. */
public class HostHolder {
    /**
     * Fixed at construction; subclasses reach the main screen through it.
     */
    public final WebHostActivity host;

    public HostHolder(WebHostActivity host) {
        this.host = host;
    }
}
