// Stand-in for an outside event bus's pending-event queue (stubs/): only the members SwitchTask case 0 uses.
package app.ui;

import java.util.ArrayDeque;

import app.task.BusEvent;

public class PendingEventQueue {
    private final ArrayDeque<BusEvent> events;

    public PendingEventQueue(int capacity, boolean unused) {
        this.events = new ArrayDeque<>(capacity);
    }

    public BusEvent poll() {
        return events.poll();
    }
}
