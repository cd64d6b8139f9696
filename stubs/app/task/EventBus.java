// Stand-in for an outside event bus (stubs/): only the member SwitchTask case 0 uses.
package app.task;

import java.util.ArrayList;
import java.util.List;

public class EventBus {
    public final List<BusEvent> posted = new ArrayList<>();

    public void post(BusEvent event) {
        posted.add(event);
    }
}
