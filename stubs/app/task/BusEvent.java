// Stand-in for an outside event bus's pending event (stubs/): SwitchTask case 0 only passes it on, so it has no members.
package app.task;

public class BusEvent {
}
