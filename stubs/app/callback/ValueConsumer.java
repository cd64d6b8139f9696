// Stand-in for an outside value callback (stubs/): only the member SwitchTask's default branch uses.
package app.callback;

public interface ValueConsumer {
    void accept(Object value);
}
