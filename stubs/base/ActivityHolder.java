// Stand-in for an outside activity holder (stubs/): TaskRunnable case 3 only passes it on, so it has no members.
package base;

public class ActivityHolder {
}
