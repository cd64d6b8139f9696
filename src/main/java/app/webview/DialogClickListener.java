package app.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.ui.HostHolder;
import app.ui.SaveImageTask;
import app.ui.WebImageLongClickListener;
import app.web.TextDecoder;
import app.web.WebHostActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The two constructors differ only in argument order; this one accepts any object as second,
     * while the other types it as a String.
     */
    public DialogClickListener(Object second, int kind, Object first) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        tagValue();
    }

    public DialogClickListener(Object first, String second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        tagValue();
    }

    public static String tagValue() {
        return "r8r2ehoivdf2ah4zpibz97hfxoekuzekqne1";
    }

    // Base64-decodes the input, takes the text after the marker and undoes its escapes;
    // returns the input unchanged if that fails.
    public static String decodeValue(String str) {
        String value;
        try {
            Locale.getDefault();
            // Flag 0 is Base64.DEFAULT, and malformed input throws IllegalArgumentException, which
            // the catch turns into returning str unchanged.
            byte[] bytes = Base64.decode(str, 0);
            String valueStr = new String(bytes);
            tagValue();
            traceLog("a\u00fc\u0107", "a\u00fc\u0107");
            String[] parts = valueStr.split("a\u00fc\u0107");
            Executors.defaultThreadFactory();
            // Only the piece between the first and second marker is kept, so decoded text
            // A<m>B<m>C gives B. With no marker, parts has a single element, this throws, and str
            // is returned.
            value = parts[1];
        } catch (Exception e) {
            tagValue();
            return str;
        }
        tagValue();
        tagValue();
        traceLog("'", "'");
        // Escapes are undone in this order: \' becomes ', then \n becomes a newline, then \r is
        // dropped, so a\'b\r\nc ends as a'b, a newline, then c.
        value = value.replace("\\'", "'");
        System.nanoTime();
        tagValue();
        Thread.currentThread();
        tagValue();
        value = value.replace("\\n", "\n");
        TimeUnit.values();
        tagValue();
        tagValue();
        System.nanoTime();
        value = value.replace("\\r", "");
        SystemClock.uptimeMillis();
        tagValue();
        return value;
    }

    public static void traceLog(String tag, String message) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                // This grants the origin held in second, and the third argument asks the callback
                // to retain the choice.
                String origin = (String) this.second;
                ((GeolocationPermissionsCallback) this.first).invoke(origin, true, true);
                tagValue();
                return;
            case 1:
                WebHostActivity hostActivity = ((HostHolder) this.first).host;
                hostActivity.downloadFile(hostActivity, (String) this.second);
                tagValue();
                return;
            case 2:
                Uri uri = Uri.parse((String) this.second);
                tagValue();
                String action = TextDecoder.decodeText(decodeValue("x5bHmsSHYcO8xId4NWpIbXNTRng1cGx4SU5oYm1SeWIybGtMbWx1ZEdWdWRDNWhZM1JwYjI0dVZrbEZWOGVhWmNTRHc3ekhsc1NGYcO8xIdjx5TEiQ=="));
                ((WebHostActivity) this.first).startActivity(new Intent(action, uri));
                dialogInterface.dismiss();
                tagValue();
                return;
            default:
                String extra = ((WebView.HitTestResult) this.first).getExtra();
                // Only item indices below 3 start a save, and which is passed on to SaveImageTask;
                // any other index just closes the dialog.
                if (which < 3) {
                    Activity activity = ((WebImageLongClickListener) this.second).activity;
                    SaveImageTask saveTask = new SaveImageTask(extra, activity, which, 0);
                    new Thread(saveTask).start();
                }
                // Unlike dismiss, cancel also fires the dialog's cancel listener.
                dialogInterface.cancel();
                tagValue();
                return;
        }
    }
}
