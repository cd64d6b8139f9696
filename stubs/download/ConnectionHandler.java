// Stand-in for an outside download engine's connection handler (stubs/): only the members TaskRunnable.startTask uses.
package download;

import java.util.ArrayList;
import java.util.List;

public class ConnectionHandler {
    private final List<Request> working = new ArrayList<>();

    // Whether the handler already works on the request.
    public boolean dispatchStart(Request request) {
        return working.contains(request);
    }

    public void markWorking(Request request) {
        working.add(request);
    }
}
