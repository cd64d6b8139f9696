package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import app.alert.AlertParams;

/** Builds an AlertDialog from its params: the primary button is positive, the secondary negative. */
public final class AlertBuilder {
    public final AlertParams params;

    public AlertBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    /**
     * The params are read here, not at construction, so values set after new AlertBuilder still
     * apply. Each call builds a fresh dialog.
     */
    public Dialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.primaryText, params.primaryListener)
                .setNegativeButton(params.secondaryText, params.secondaryListener)
                .create();
    }
}
