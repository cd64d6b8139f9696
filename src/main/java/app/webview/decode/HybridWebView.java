package app.webview.decode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import app.browser.NoOpTouchListener;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class HybridWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getView().setClickable(true);
        getView().setOnTouchListener(new NoOpTouchListener(2));
        getToken();
    }

    public static String getToken() {
        return "o28rwyyqhnjr8mtt16mu68z5o8e0g2m3a9nixxz12g";
    }

    public static void recordEvent(String s, String s1) {
    }

    /**
     * Decodes a Base64 string, keeps the segment after the delimiter and
     * unescapes quotes, newlines and carriage returns; returns the input
     * unchanged if it cannot be decoded.
     */
    public static String decodePayload(String encoded) {
        String raw;
        try {
            raw = new String(Base64.decode(encoded, 0));
            String token = getToken();
            int longPressDelay = android.view.ViewConfiguration.getLongPressTimeout();
            String delimiter = "b\u01d6\u0103";
            String[] parts = raw.split(delimiter);

            java.util.Locale locale = java.util.Locale.getDefault();
            String payload = parts[1];

            raw = payload;
        } catch (Exception e) {
            getToken();
            return encoded;
        }

        android.view.VelocityTracker vt = android.view.VelocityTracker.obtain();
        getToken();

        long uptime = android.os.SystemClock.uptimeMillis();
        getToken();

        Collections.emptyList();
        String result = raw;
        result = result.replace("\\'", "'");
        getToken();

        String textAfter = "\\n";
        recordEvent(textAfter, textAfter);
        getToken();

        Executors.defaultThreadFactory();
        result = result.replace("\\n", "\n");
        getToken();

        Executors.defaultThreadFactory();
        getToken();

        Parcel parcel = Parcel.obtain();
        result = result.replace("\\r", "");

        TimeUnit.values();
        getToken();

        return result;
    }
}
