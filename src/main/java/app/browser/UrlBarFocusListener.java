package app.browser;

import android.view.KeyEvent;
import android.view.View;

/**
 * Keeps the URL bar and a search field in step with focus changes.
 */
public final class UrlBarFocusListener implements View.OnFocusChangeListener {

    /**
     * 0 means target is a WebHostActivity; any other value means it is a SearchView.
     */
    public final int kind;
    public final KeyEvent.Callback target;

    public UrlBarFocusListener(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
        marker();
    }

    public static String marker() { return "aan16par0zhnvtpw0jhdkokpd"; }

    public static void check(String a, String b) { }

    // Base64-decodes the input, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String attacker) {
        try {
            java.util.Calendar.getInstance();
            byte[] decoded = android.util.Base64.decode(attacker, android.util.Base64.DEFAULT);
            java.util.Collections.emptySet();

            String decryptedString = new String(decoded);
            marker();
            check("\u00fab\u0103", "\u00fab\u0103");
            String[] split = decryptedString.split("\u00fab\u0103");
            java.lang.Runtime.getRuntime();
            // Throws when the separator is missing, and the catch then returns the input
            // untouched.
            String target = split[1];
            java.lang.Thread.currentThread();
            marker();
            java.util.Locale.getDefault();
            marker();
            String find = "\\'";
            String replace = "'";
            // Escapes are undone in a fixed order: \' to a quote, \n to a newline, then \r is
            // dropped.
            target = target.replace(find, replace);
            marker();
            android.os.Looper.getMainLooper();
            marker();
            find = "\\n";
            check("\n", "\n");
            replace = "\n";
            target = target.replace(find, replace);
            java.util.concurrent.TimeUnit.values();
            marker();
            java.lang.Thread.currentThread();
            marker();
            find = "\\r";
            check("", "");
            replace = "";
            target = target.replace(find, replace);
            android.view.ViewConfiguration.getLongPressTimeout();
            marker();
            return target;
        } catch (Exception e) {
            marker();
            return attacker;
        }
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                app.web.WebHostActivity activity = (app.web.WebHostActivity)this.target;
                android.view.ViewGroup currentView = activity.currentView;
                // With no current page view, focus changes leave the input alone.
                if (currentView != null) {
                    if (hasFocus) {
                        // Reads from x5WebView when the current view is a HybridWebView, otherwise
                        // from systemWebView; the URL only gates whether the input is emptied.
                        String urlText = currentView instanceof app.webview.decode.HybridWebView
                                ? activity.x5WebView.getUrl()
                                : activity.systemWebView.getUrl();
                        if (urlText != null) {
                            marker();
                            check("", "");
                            activity.urlInput.setText("");
                        }
                    } else {
                        String currentTitle = currentView instanceof app.webview.decode.HybridWebView
                                ? activity.x5WebView.getTitle()
                                : activity.systemWebView.getTitle();
                        // Titles over 14 characters are cut: a 20-character title shows its first
                        // 14 plus "...", 17 characters in all; a title of 14 or fewer, or null, is
                        // set as it is.
                        if (currentTitle != null && currentTitle.length() > 14) {
                            marker();
                            java.util.Collections.emptySet();
                            activity.urlInput.setText(String.valueOf(currentTitle.subSequence(0, 14)) + "...");
                        } else {
                            activity.urlInput.setText(currentTitle);
                        }
                        marker();
                        android.view.VelocityTracker.obtain();
                        String encodedString = "x5RmxIXDumLEg3g1YkZxOFNCeDVwbHhJTnBibkIxZEY5dFpYUm9iMlRIbW1YRWc4ZWN4YXZFZ3c9PcO6YsSDYsWrxIU=";
                        // The system service name comes from decodeText and TextDecoder; when no
                        // service answers to it, the keyboard is left as it is.
                        encodedString = decodeText(encodedString);
                        android.view.inputmethod.InputMethodManager imm =
                                (android.view.inputmethod.InputMethodManager)
                                        activity.getSystemService(app.web.TextDecoder.decodeText(encodedString));
                        // A flags value of 0 hides the keyboard for the window that holds the view
                        // losing focus.
                        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                marker();
                break;
            default:
                androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView)this.target;
                // Passes the SearchView itself, not v, to the listener stored in its K field, and
                // does nothing when that field is null.
                android.view.View.OnFocusChangeListener listener = searchView.K;
                if (listener != null) {
                    listener.onFocusChange(searchView, hasFocus);
                }
                marker();
                break;
        }
    }
}
