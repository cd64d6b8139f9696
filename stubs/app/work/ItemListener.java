// Stand-in for an outside work item listener (stubs/): only the member SwitchTask case 13 uses.
package app.work;

public interface ItemListener {
    void handle(WorkItem item);
}
