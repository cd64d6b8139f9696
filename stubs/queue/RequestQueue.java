// Stand-in for an outside request queue (stubs/): only the fields TaskRunnable's default branch and SwitchTask case 14 read.
package queue;

public class RequestQueue {
    public Object payload;
    public Object callback;
}
