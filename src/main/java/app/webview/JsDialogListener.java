package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

public final class JsDialogListener implements DialogInterface.OnClickListener {
    /**
     * Kinds 0 and 2 behave alike, as do kind 1 and default; the value only selects cancel versus
     * confirm.
     */
    public final int kind;
    public final JsResult result;

    public JsDialogListener(JsResult jsResult, int kind) {
        this.kind = kind;
        this.result = jsResult;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                JsResult jsResult = this.result;
                // A null result is skipped, and nothing else happens.
                if (jsResult != null) {
                    jsResult.cancel();
                }
                return;
            case 1:
                JsResult jsResult2 = this.result;
                if (jsResult2 != null) {
                    jsResult2.confirm();
                }
                return;
            case 2:
                JsResult jsResult3 = this.result;
                if (jsResult3 != null) {
                    jsResult3.cancel();
                }
                return;
            default:
                JsResult jsResult4 = this.result;
                if (jsResult4 != null) {
                    jsResult4.confirm();
                }
                return;
        }
    }
}
