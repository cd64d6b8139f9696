// Stand-in for an outside work item (stubs/): only the field SwitchTask case 13 reads.
package app.work;

public class WorkItem {
    public int id;
}
