// Stand-in for an outside scheduler's delayed task (stubs/): only the member TaskRunnable case 2 uses.
package scheduler;

import java.util.PriorityQueue;

public class DelayTask {
    private final PriorityQueue<Long> dueTimes = new PriorityQueue<>();

    // Nanoseconds until the next due time: -1 when none is left, 0 (and it is taken) when it is due.
    public synchronized long nextDelay(long now) {
        Long due = dueTimes.peek();
        if (due == null) {
            return -1;
        }
        if (due <= now) {
            dueTimes.poll();
            return 0;
        }
        return due - now;
    }
}
