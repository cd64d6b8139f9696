/*
 * Routes a click on either button of a MessageDialog to that dialog's matching listener and then
 * closes the dialog. Mode 0 uses the first listener and any other mode the second.
 */
package app.browser;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final int mode;

    public DialogButtonListener(MessageDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                try {
                    // Both buttons pass 0 as the which argument, so a shared listener cannot tell
                    // them apart by that value.
                    if (dialog.firstListener != null)
                        dialog.firstListener.onClick(dialog, 0);
                    dialog.dismiss();
                } catch (Exception ex) {
                }

                break;
            default:
                try {
                    if (dialog.secondListener != null)
                        dialog.secondListener.onClick(dialog, 0);
                    dialog.dismiss();
                } catch (Exception ex) {
                }
        }
    }
}
