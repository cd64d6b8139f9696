/*
 * Answers a web view's download request by submitting a SwitchTask with code 3 and the url to the
 * executor from AppUtils. A static decode helper turns base64 text into plain text. The calls to
 * token, noop and other library methods inside decode have their results discarded and do not
 * change what it returns.
 */
package app.browser;

import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.DownloadListener;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.ui.AppUtils;
import app.task.SwitchTask;
import app.web.WebHostActivity;

public final class DownloadStarter implements DownloadListener {

    public static String token() {
        return "sormu01ahil2evgohtl4g2h4cw0zzbtipgtdnxq66ntav3ta0";
    }

    public static void noop(String s1, String s2){ }

    // base64 text split on a marker; the second part is unescaped, else the input comes back
    public static String decode(String s) {
        String part;
        try {
            Collections.emptySet();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException and falls
            // to the catch.
            byte[] bytes = Base64.decode(s, 0);
            SystemClock.elapsedRealtime();
            String decoded = new String(bytes);
            token();
            noop("ec\u010d", "ec\u010d");
            String[] decodeArray = decoded.split("ec\u010d");
            Locale.getDefault();
            // With no marker the split yields one element, index 1 throws, and the input is
            // returned unchanged; text after a second marker is dropped.
            part = decodeArray[1];
        } catch (Exception ex) {
            token();
            return s;    //fall back to original string on exception.
        }
        VelocityTracker.obtain();
        token();
        SystemClock.uptimeMillis();
        token();
        noop("'", "'");
        // Steps run in order: escaped quotes become quotes, literal backslash-n becomes a newline,
        // then literal backslash-r is removed.
        String unescaped = part.replace("\\'", "'");
        Executors.defaultThreadFactory();
        token();
        noop("\\n", "\\n");
        token();
        noop("\n", "\n");
        unescaped = unescaped.replace("\\n", "\n");
        System.nanoTime();
        token();
        System.nanoTime();
        token();
        Collections.emptyList();
        unescaped = unescaped.replace("\\r", "");
        Thread.yield();
        token();
        return unescaped;
    }

    public final WebHostActivity owner;

    public DownloadStarter(WebHostActivity owner) {
        this.owner = owner;

        token();
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        // User agent, disposition, mime type and length are ignored; only the url reaches the
        // task.
        AppUtils.getExecutor().submit(new SwitchTask(this, 3, url));

        token();
    }
}
