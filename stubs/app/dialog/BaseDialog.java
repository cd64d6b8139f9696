// Stand-in for an outside dialog base (stubs/): only the member AlertDialogController uses; the dialog is its own delegate.
package app.dialog;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public Dialog getDelegate() {
        return this;
    }
}
