/*
 * Pull-to-refresh handler for a PtrClassicFrameLayout that reloads the host activity's web view.
 * Mode 0 works on the x5WebView and any other mode on the systemWebView. A refresh compares the
 * current url with a suffix that decode and then TextDecoder.decodeText produce from a stored
 * string; a match loads the host's currentUrl and otherwise the page reloads. A TaskRunnable is
 * then posted on the frame one second later. canRefresh allows a pull only when the view is
 * scrolled to its top.
 */
package app.browser;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.Calendar;
import java.util.Locale;

import app.web.WebHostActivity;
import app.web.TextDecoder;
import app.dialog.ActivityHelper;
import refresh.RefreshHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import app.widget.TaskRunnable;

public final class PageReloader extends RefreshHandler {

    public static String token() {
        return "n0casygityn2zfmgruf76swxoouuu795";
    }

    // base64 text split on a marker; the second part is unescaped, else the input comes back
    public static String decode(String s) {
        String part;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(s, 0);
            SystemClock.uptimeMillis();
            String decoded = new String(bytes);
            token();
            Calendar.getInstance();
            // Without this marker the split yields one element and reading index 1 throws, so the
            // input comes back unchanged.
            String[] decodeArray = decoded.split("c\u00fa\u0107");
            Locale.getDefault();
            part = decodeArray[1];
        } catch (Exception ex) {
            token();
            return s;    //fall back to original string on exception.
        }
        VelocityTracker.obtain();
        token();
        noop("\\'", "\\'");
        token();
        noop("'", "'");
        // Unescaping runs in order: quotes, then literal backslash-n to newline, then literal
        // backslash-r removed.
        String unescaped = part.replace("\\'", "'");
        Looper.getMainLooper();
        token();
        System.nanoTime();
        token();
        noop("\n", "\n");
        unescaped = unescaped.replace("\\n", "\n");
        ViewConfiguration.getLongPressTimeout();
        token();
        noop("\\r", "\\r");
        token();
        noop("", "");
        unescaped = unescaped.replace("\\r", "");
        token();
        return unescaped;
    }

    static public void noop(String s1, String s2){ }

    public final PtrClassicFrameLayout layout;
    public final ActivityHelper host;
    public final int mode;

    public PageReloader(ActivityHelper host, PtrClassicFrameLayout layout, int mode) {
        this.host = host;
        this.layout = layout;
        this.mode = mode;

        token();
    }

    @Override
    public void onRefresh(PtrFrameLayout frame) {

        switch (mode) {
            case 0:

                // The cast is unchecked; targetRef must be a WebHostActivity or this throws
                // ClassCastException.
                WebHostActivity x5Host = (WebHostActivity) host.targetRef;
                // With no current view nothing is loaded, yet the delayed task below is still
                // posted.
                if (x5Host.currentView != null) {
                    // A null url skips the suffix test and falls through to a plain reload.
                    String url = x5Host.x5WebView.getUrl();

                    String p1 = "ZmPEi2PDusSHdzdyRHZNU0Z4NXBseElOaWRUUm5MbWgwYmNlYVpjU0R3N3hoeEljPWPDusSHZGbEiw==";
                    token();
                    noop(p1, p1);

                    // a page ending in the decoded suffix goes back to the start url
                    if(url != null && url.endsWith(TextDecoder.decodeText(decode(p1))))
                        x5Host.x5WebView.loadUrl(x5Host.currentUrl);
                    else
                        x5Host.x5WebView.reload();
                }

                // TaskRunnable gets code 8 and this handler, posted one second later whether or
                // not anything was reloaded.
                frame.postDelayed(new TaskRunnable(8, this), 1000L);
                token();
                break;
            default:

                WebHostActivity systemHost = (WebHostActivity) host.targetRef;
                if (systemHost.currentView != null) {
                    // Same steps as mode 0, but on systemWebView with its own stored suffix text.
                    String url = systemHost.systemWebView.getUrl();
                    token();
                    System.nanoTime();

                    String p1 = "ZMO8xIljw7rEh1kyWEVnOGVhWmNTRFluVTBaeTVvZEczSG1tWEVnOGVZeDViRWhRPT1jw7rEh2NixIk=";

                    if(url != null && url.endsWith(TextDecoder.decodeText(decode(p1))))
                        systemHost.systemWebView.loadUrl(systemHost.currentUrl);
                    else
                        systemHost.systemWebView.reload();
                }

                // This mode posts code 9 instead of 8, with the same one-second delay.
                frame.postDelayed(new TaskRunnable(9, this), 1000L);
                token();
                break;
        }
    }

    @Override
    public boolean canRefresh(View view) {
        switch (mode) {

            case 0:

                // canScrollVertically(-1) is false only at the top, so a pull starts only there;
                // both modes use this same rule.
                return !view.canScrollVertically(-1);
            default:

                return !view.canScrollVertically(-1);
        }
    }
}
