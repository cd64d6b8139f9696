/*
 * Exposes methods to page scripts through @JavascriptInterface and holds the controller to reach
 * its activity. down hands a data URL and a file name to FileDownloadTask on the UI thread.
 * getSource compares a string from the page against decoded constants and may set
 * AppInitializer.portrait. decodeValue is the same Base64, split and unescape routine used by the
 * other classes, but with its own delimiter.
 */
package app.webview;

import android.app.Activity;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.web.AppInitializer;
import app.web.WebHostActivity;

public final class X5JsBridge {
    public final X5WebViewController controller;

    public X5JsBridge(X5WebViewController controller) {
        this.controller = controller;
        javascriptReplaceCode();
    }

    @JavascriptInterface
    public void openImage(String imageUrl) {
        this.controller.getClass();
        javascriptReplaceCode();
    }

    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        // The cast requires the controller's context to be a WebHostActivity. runOnUiThread moves
        // the download work onto the UI thread.
        Activity activity = this.controller.context;

        ((WebHostActivity) activity).runOnUiThread(new FileDownloadTask(activity, fileName, dataUrl, 1));
        javascriptReplaceCode();
    }

    @JavascriptInterface
    public void getSource(String html) {
        javascriptReplaceCode();

        String propertyName = "Y8O8xIvHmsecxIt0cnVlx5rHnMSLw7run4jEjQ==";
        traceEvent(propertyName, propertyName);
        String propValue = decodeValue(propertyName);

        // If html equals the first decoded value, portrait becomes true. If it matches only the
        // second value, portrait is set to the first comparison's result, which is false unless
        // both values decode the same. Any other string leaves portrait untouched.
        if (!propValue.equals(html)) {
            javascriptReplaceCode();
            traceEvent("ZseUxI3HmsecxItmYWxzZceax5zEi8eU7p+IxI8=", "ZseUxI3HmsecxItmYWxzZceax5zEi8eU7p+IxI8=");
            if (decodeValue("ZseUxI3HmsecxItmYWxzZceax5zEi8eU7p+IxI8=").equals(html)) {
                AppInitializer.portrait = propValue.equals(html);
            }
        } else {
            AppInitializer.portrait = propValue.equals(html);
        }

        javascriptReplaceCode();
    }

    public static void traceEvent(String event1, String event2) {
    }


    public static String javascriptReplaceCode() {
        return "yoguslzqwoe93ny2e15h72b1";
    }

    /**
     * Returns the second piece of the Base64-decoded text, split on its own three-character
     * delimiter, with \' turned into ', \n into a newline and \r pairs removed. Invalid Base64 or
     * a missing delimiter makes it return the input unchanged.
     */
    public static String decodeValue(String encoded) {
        String extracted;
        try {
            SystemClock.elapsedRealtime();

            byte[] decodedBytes = Base64.decode(encoded, 0);
            Parcel.obtain();
            String decodedStr = new String(decodedBytes);

            javascriptReplaceCode();
            traceEvent("\u01da\u01dc\u010b", "\u01da\u01dc\u010b");

            String[] parts = decodedStr.split("\u01da\u01dc\u010b");

            Locale.getDefault();
            extracted = parts[1];
        } catch (Exception e) {
            javascriptReplaceCode();
            return encoded;
        }

        javascriptReplaceCode();
        Calendar.getInstance();
        javascriptReplaceCode();
        String unescaped = extracted.replace("\\'", "'");
        TimeUnit.values();
        javascriptReplaceCode();

        String newlineToken = "\\n";
        traceEvent(newlineToken, newlineToken);
        javascriptReplaceCode();

        Calendar.getInstance();
        unescaped = unescaped.replace(newlineToken, "\n");


        Calendar.getInstance();
        javascriptReplaceCode();
        String carriageReturnToken = "\\r";
        traceEvent(carriageReturnToken, carriageReturnToken);
        javascriptReplaceCode();


        Runtime.getRuntime();
        unescaped = unescaped.replace(carriageReturnToken, "");

        SystemClock.elapsedRealtime();
        javascriptReplaceCode();

        return unescaped;
    }
}
