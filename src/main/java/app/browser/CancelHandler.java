package app.browser;

import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.web.WebHostActivity;

public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final WebHostActivity host;

    public CancelHandler(WebHostActivity host) {
        this.host = host;
        tag();
    }

    public static String tag() {
        return "ddoje27yuqvq08iq9fxrldwba7jxes02v5f047ry5ukvd3v5";
    }

    // Base64-decodes the input, keeps the part after the delimiter and unescapes
    // quotes and line breaks; returns the input unchanged if it cannot be decoded.
    public static String decodeScript(String encoded) {
        String payload;
        try {
            Collections.emptySet();
            byte[] bytes = Base64.decode(encoded, 0);
            Looper.getMainLooper();
            String decoded = new String(bytes);
            tag();
            VelocityTracker.obtain();
            String[] parts = decoded.split("a\ue7c8\u0109");
            Looper.getMainLooper();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        VelocityTracker.obtain();
        tag();
        ignore("\\'", "\\'");
        tag();
        ignore("'", "'");
        String unescaped = payload.replace("\\'", "'");
        Runtime.getRuntime();
        tag();
        ignore("\\n", "\\n");
        tag();
        Executors.defaultThreadFactory();
        String withNewlines = unescaped.replace("\\n", "\n");
        tag();
        tag();
        Locale.getDefault();
        String result = withNewlines.replace("\\r", "");
        Looper.getMainLooper();
        tag();
        return result;
    }

    public static void ignore(String first, String second) {}

    @Override
    public final void onCancel(DialogInterface dialog) {
        host.cancelFileCallbacks();
        tag();
    }
}
