package app.browser;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import java.util.Collections;

import app.web.WebHostActivity;

public final class RepeatingTask implements Runnable {
    public final WebHostActivity host;
    public final Handler handler;
    public final int kind;

    public RepeatingTask(WebHostActivity host, Handler handler, int kind) {
        this.kind = kind;
        this.host = host;
        this.handler = handler;
        tag();
    }

    // Base64-decodes the input, keeps the part after the delimiter and unescapes
    // quotes and line breaks; returns the input unchanged if it cannot be decoded.
    public static String decodeScript(String encoded) {
        String payload;
        try {
            Thread.yield();
            byte[] bytes = Base64.decode(encoded, 0);
            System.currentTimeMillis();
            String decoded = new String(bytes);
            tag();
            ignore("\u00faf\u0109", "\u00faf\u0109");
            String[] parts = decoded.split("\u00faf\u0109");
            SystemClock.uptimeMillis();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Looper.getMainLooper();
        tag();
        ignore("\\'", "\\'");
        tag();
        ignore("'", "'");
        String unescaped = payload.replace("\\'", "'");
        tag();
        ignore("\\n", "\\n");
        tag();
        ignore("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        Looper.getMainLooper();
        tag();
        Collections.emptySet();
        tag();
        String result = withNewlines.replace("\\r", "");
        tag();
        return result;
    }

    public static void ignore(String first, String second) {}

    public static String tag() {
        return "ho52jv0iemm4a1texiwm2b3";
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                host.clearClipboard();
                handler.postDelayed(this, 2000L);
                tag();
                return;
            default:
                host.clearClipboard();
                handler.postDelayed(this, 2000L);
                tag();
                return;
        }
    }
}
