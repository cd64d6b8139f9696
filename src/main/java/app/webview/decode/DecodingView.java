package app.webview.decode;

import android.content.Context;
import android.os.Parcel;
import android.util.AttributeSet;

import java.util.Locale;

import base.BaseView;

public class DecodingView extends BaseView {

    public DecodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeholder();
    }

    /**
     * Decodes a Base64 string, keeps the segment after the delimiter and
     * unescapes quotes, newlines and carriage returns.
     *
     * @param html Base64-encoded input
     * @return the decoded text, or the input unchanged if it cannot be decoded
     */
    public static String decodeText(String html) {
        try {
            long tick = System.nanoTime();
            byte[] bytes = android.util.Base64.decode(html, android.util.Base64.DEFAULT);

            Locale locale = Locale.getDefault();
            String decoded = new String(bytes);
            placeholder();

            String delimiter = "ùcă";
            recordEvent(delimiter, delimiter);

            String[] parts = decoded.split(delimiter);

            Locale locale2 = Locale.getDefault();
            html = parts[1];
        } catch (Exception e) {
            placeholder();
            return html;
        }

        Parcel parcel = Parcel.obtain();
        placeholder();

        String escape = "\\'";
        recordEvent(escape, escape);
        placeholder();

        String apos = "'";
        recordEvent(apos, apos);
        html = html.replace("\\'", apos);

        Thread.yield();
        placeholder();

        android.view.VelocityTracker vt = android.view.VelocityTracker.obtain();
        placeholder();

        recordEvent("\n", "\n");
        html = html.replace("\\n", "\n");

        placeholder();
        recordEvent("\\r", "\\r");
        placeholder();
        recordEvent("", "");
        html = html.replace("\\r", "");
        placeholder();

        return html;
    }

    public static void recordEvent(String s, String s1) {
    }

    public static String placeholder() {
        return "yatz7ubo3gxz3ntlddvfmhom18mqypnyy";
    }
}
