package app.ui;

/** An event of the app, named by its id. */
public final class AnalyticsEvent {
    public final int id;

    public AnalyticsEvent(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // For example, id 5 gives "event 5".
        return "event " + id;
    }
}
