package app.browser;

import android.content.DialogInterface;

/** Closes the dialog; the kind only tells the callers apart. */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * Never read here: every kind just dismisses.
     */
    public final int kind;

    public DismissDialogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
