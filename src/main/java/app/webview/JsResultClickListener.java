/*
 * Answers a WebView JsResult when a dialog button is pressed, with the action fixed at
 * construction by mode; AppWebChromeClient builds one listener per button for its alert and
 * confirm dialogs.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
    // Modes 0 and 2 cancel the result, modes 1 and above 2 confirm it
    public final int mode;

    public final JsResult result;

    public JsResultClickListener(JsResult jsResult, int mode) {
        this.mode = mode;
        this.result = jsResult;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The pressed button index is not consulted, because each listener serves one button; a
        // null result makes the click do nothing.
        switch (this.mode) {
            case 0:
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.cancel();
                    return;
                }
                return;
            case 1:
                JsResult jsResult2 = this.result;
                if (jsResult2 != null) {
                    jsResult2.confirm();
                    return;
                }
                return;
            case 2:
                JsResult jsResult3 = this.result;
                if (jsResult3 != null) {
                    jsResult3.cancel();
                    return;
                }
                return;
            default:
                JsResult jsResult4 = this.result;
                if (jsResult4 != null) {
                    jsResult4.confirm();
                    return;
                }
                return;
        }
    }
}
