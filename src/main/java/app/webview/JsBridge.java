package app.webview;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.web.AppInitializer;
import app.web.WebHostActivity;

public final class JsBridge {
    public final WebViewController controller;

    public JsBridge(WebViewController controller) {
        this.controller = controller;
        debugTag();
    }

    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        // controller.activity must be a WebHostActivity. Bridge methods are called on a WebView
        // background thread, so the download work is posted to the UI thread.
        Activity host = controller.activity;
        ((WebHostActivity) host).runOnUiThread(new FileDownloadTask(host, fileName, dataUrl, 0));
        debugTag();
    }

    @JavascriptInterface
    public void getSource(String args) {
        debugTag();
        logTrace("Y2DLd6BFmwKWgZI7JFVFlsJLareCw5MN", "Y2DLd6BFmwKWgZI7JFVFlsJLareCw5MN");
        String decoded = decodeField("Y2DLd6BFmwKWgZI7JFVFlsJLareCw5MN");
        // The first constant sets portrait to true. The second sets it to false, since
        // decoded.equals(args) is false on that branch, and any other argument leaves portrait
        // unchanged.
        if (!decoded.equals(args)) {
            debugTag();
            if (decodeField("YmbEiWPHmsSHZmFsc2Vjx5rEh8O8YcSL").equals(args)) {
                AppInitializer.portrait = decoded.equals(args);
            }
        } else {
            AppInitializer.portrait = decoded.equals(args);
        }
        debugTag();
    }

    @JavascriptInterface
    public void openImage(String args) {
        controller.getClass();
        debugTag();
    }

    public static String debugTag() {
        return "o4ase8mn8z5wpfnsn0r4nod24jwk36ctdcw38xl9q2v2ew66j";
    }

    public static void logTrace(String decoded, String tag) {
    }

    // Base64-decodes the input, takes the text after the marker and undoes its escapes;
    // returns the input unchanged if that fails.
    public static String decodeField(String str) {
        String value;
        try {
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            Resources.getSystem();
            String valueStr = new String(bytes);
            debugTag();
            logTrace("c\u01da\u0107", "c\u01da\u0107");
            String[] parts = valueStr.split("c\u01da\u0107");
            System.currentTimeMillis();
            // With no marker in the decoded text, parts has one element, so this throws and str
            // comes back unchanged.
            value = parts[1];
        } catch (Exception e) {
            debugTag();
            return str;
        }
        SystemClock.uptimeMillis();
        debugTag();
        logTrace("\\'", "\\'");
        debugTag();
        Parcel.obtain();
        value = value.replace("\\'", "'");
        Resources.getSystem();
        debugTag();
        logTrace("\\n", "\\n");
        debugTag();
        logTrace("\n", "\n");
        value = value.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        debugTag();
        ViewConfiguration.getPressedStateDuration();
        debugTag();
        logTrace("", "");
        value = value.replace("\\r", "");
        SystemClock.uptimeMillis();
        debugTag();
        return value;
    }
}
