// Stand-in for an outside auto-scroller's timing state (stubs/): only the members TaskRunnable case 1 uses.
package scroll;

public class FlingState {
    public long startTime;
    public long stopTime;
    public long deltaTime;
    public float stopValue;
    public int rampDownDuration;
    public float velocityY;

    // stopValue until stopTime, then rising to 1 over rampDownDuration.
    public float valueAt(long time) {
        if (stopTime < 0 || time < stopTime) {
            return stopValue;
        }
        float part = Math.min(1f, (time - stopTime) / (float) rampDownDuration);
        return stopValue + (1f - stopValue) * part;
    }
}
