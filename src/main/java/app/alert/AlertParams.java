package app.alert;

import android.content.Context;
import android.content.DialogInterface;

/** What an AlertBuilder's dialog shows. */
public final class AlertParams {
    /**
     * Fixed at construction; the dialog is built on this context, while everything else can still
     * be set afterwards.
     */
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence primaryText;
    public DialogInterface.OnClickListener primaryListener;
    public CharSequence secondaryText;
    public DialogInterface.OnClickListener secondaryListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
