// Stand-in for an outside work item watcher (stubs/): only the members SwitchTask case 13 uses.
package app.work;

import java.util.HashSet;
import java.util.Set;

public class ItemWatcher {
    public Owner owner;
    public final Set<Integer> pending = new HashSet<>();

    // Holds the listener that handles the watched items.
    public static class Owner {
        public Object listener;
    }
}
