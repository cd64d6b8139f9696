// Stand-in for an outside download engine's handler holder (stubs/): only the members TaskRunnable.startTask uses.
package download;

public class ConnectionHandlers {
    public static final ConnectionHandlers current = new ConnectionHandlers();

    private final ConnectionHandler handler = new ConnectionHandler();

    public ConnectionHandler handler() {
        return handler;
    }
}
