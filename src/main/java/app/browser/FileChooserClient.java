/*
 * Sends the web view's file picker requests to the hosting activity. Each request stores the web
 * view's callback on the host and asks it to show its picker, so the host delivers the chosen
 * files later through that stored field. The static decode helper unpacks base64 text split on its
 * own marker, returning the input unchanged on any failure.
 */
package app.browser;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.web.WebHostActivity;

public final class FileChooserClient extends WebChromeClient {
    public final WebHostActivity host;

    public FileChooserClient(WebHostActivity host) {
        this.host = host;


        token();
    }

    public static String token() {
        return "hxwtqgjgttc05612q2kymmd8n87mmyx08xb44cr";
    }

    public static void noop(String s1, String s2){ }

    // base64 text split on a marker; the second part is unescaped, else the input comes back
    public static String decode(String s) {
        String part;
        try {
            Collections.emptySet();
            // Flag 0 is Base64.DEFAULT; bad base64 throws and the catch returns the input.
            byte[] bytes = Base64.decode(s, 0);
            System.currentTimeMillis();
            String decoded = new String(bytes);
            token();
            String[] decodeArray = decoded.split("d\ue7c8\u010f");
            System.nanoTime();
            // A decoded text without the marker has no index 1, which throws and sends control to
            // the catch.
            part = decodeArray[1];
        } catch (Exception ex) {
            token();
            return s;    //fall back to original string on exception.
        }
        token();
        Thread.currentThread();
        token();
        TimeUnit.values();
        // Unescaping runs quotes first, then literal backslash-n to a newline, then literal
        // backslash-r removed.
        String unescaped = part.replace("\\'", "'");
        Runtime.getRuntime();
        token();
        Collections.emptySet();
        token();
        noop("\n", "\n");
        unescaped = unescaped.replace("\\n", "\n");
        TimeUnit.values();
        token();
        noop("\\r", "\\r");
        token();
        SystemClock.uptimeMillis();
        unescaped = unescaped.replace("\\r", "");
        VelocityTracker.obtain();
        token();
        return unescaped;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // Returning true tells the web view the host takes over this request; the web view then
        // waits for files, or null, through this stored callback.
        host.x5FilePathCallback = filePathCallback;
        host.showPicker();
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        // This single-file path stores into a different host field than onShowFileChooser, so the
        // result must be delivered through whichever field was set.
        host.uploadCallback = uploadMsg;
        host.showPicker();

        token();
    }
}
