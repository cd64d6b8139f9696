/*
 * Click handler that clears the loading screen of a WebHostActivity and loads its home url. The
 * action runs when AppConfig.restricted is false or when the listener was built with force set;
 * otherwise a click does nothing. Both modes take the same path. The static decode helper unpacks
 * base64 text split on its own marker and returns the input unchanged on any failure.
 */
package app.browser;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.web.WebHostActivity;
import app.config.AppConfig;

public final class VisibilityClickListener implements View.OnClickListener {

    public static String token() {
        return "vc3cncmhpwuylfkcl3i44oob1soda6ycc2yto9rwhahcbu";
    }

    // base64 text split on a marker; the second part is unescaped, else the input comes back
    public static String decode(String s) {
        String part;
        try {
            ViewConfiguration.getLongPressTimeout();
            // Flag 0 is Base64.DEFAULT; malformed input throws and the catch returns it unchanged.
            byte[] bytes = Base64.decode(s, 0);
            Looper.getMainLooper();
            String decoded = new String(bytes);
            token();
            noop("b\u01dc\u010d", "b\u01dc\u010d");
            String[] decodeArray = decoded.split("b\u01dc\u010d");
            Resources.getSystem();
            // Text without the marker has no index 1, so this throws and the input is returned.
            part = decodeArray[1];
        } catch (Exception ex) {
            token();
            return s;    //fall back to original string on exception.
        }
        Executors.defaultThreadFactory();
        token();
        noop("\\'", "\\'");
        token();
        Executors.defaultThreadFactory();
        // Unescaping runs quotes first, then literal backslash-n to newline, then literal
        // backslash-r removed.
        String unescaped = part.replace("\\'", "'");
        Resources.getSystem();
        token();
        noop("\\n", "\\n");
        token();
        Resources.getSystem();
        unescaped = unescaped.replace("\\n", "\n");
        Looper.getMainLooper();
        token();
        Collections.emptySet();
        token();
        Parcel.obtain();
        unescaped = unescaped.replace("\\r", "");
        VelocityTracker.obtain();
        token();
        return unescaped;
    }

    static public void noop(String s1, String s2){ }

    public final WebHostActivity owner;
    /**
     * When true, the click acts even while AppConfig.restricted is set.
     */
    public final boolean force;
    public final int mode;

    public VisibilityClickListener(WebHostActivity owner, boolean force, int mode) {
        this.owner = owner;
        this.force = force;
        this.mode = mode;

        token();
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:

                // With restricted true and force false the click is ignored; every other pairing
                // hides the loading layout and loads the home url.
                if (!AppConfig.restricted || force) {

                    // The loading layout is hidden before loadHomeUrl runs.
                    owner.loadingLayout.setVisibility(View.GONE);
                    owner.loadHomeUrl();
                }

                token();
                break;
            default:

                // Same rule as mode 0, so the mode value does not change behavior.
                if (!AppConfig.restricted || force) {

                    owner.loadingLayout.setVisibility(View.GONE);
                    owner.loadHomeUrl();
                }

                token();
        }
    }
}
