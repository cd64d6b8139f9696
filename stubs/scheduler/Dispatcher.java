// Stand-in for an outside download engine's dispatcher (stubs/): only the members TaskRunnable.startTask uses.
package scheduler;

import java.util.ArrayList;

import download.Request;
import message.ErrorResult;

public class Dispatcher {
    public final ArrayList<Request> tasks = new ArrayList<>();

    public void add(Request request) {
        tasks.add(request);
    }

    public void remove(Request request, ErrorResult error) {
        tasks.remove(request);
    }
}
