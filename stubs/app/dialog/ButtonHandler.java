// Stand-in for an outside dialog button handler (stubs/): only the constructor AlertDialogController calls.
package app.dialog;

public class ButtonHandler {
    public final int kind;
    public final AlertDialogController controller;

    public ButtonHandler(int kind, AlertDialogController controller) {
        this.kind = kind;
        this.controller = controller;
    }
}
