// Stand-in for an outside download engine's service proxy (stubs/): only the members TaskRunnable.startTask and ResultCallback.pause use.
package download;

import java.util.ArrayList;
import java.util.List;

public class ServiceProxy {
    public final List<String> started = new ArrayList<>();
    public final List<Integer> paused = new ArrayList<>();

    public boolean start(String url, String path, boolean pathAsDirectory, int callbackTimes) {
        return started.add(url);
    }

    public void pause(int id) {
        paused.add(id);
    }
}
