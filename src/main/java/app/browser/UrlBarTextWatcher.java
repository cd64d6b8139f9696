package app.browser;

import android.view.KeyEvent;
import android.view.View;

/**
 * Text watcher whose kind picks the target: 0 means the target is a WebHostActivity, and the URL
 * input's text is read after each change. Any other kind means the target is a SearchView, whose
 * state is rebuilt from its edit text on every change. The static decodeText follows the same
 * split-and-unescape steps as the other classes in this package, but with its own separator.
 */
public final class UrlBarTextWatcher implements android.text.TextWatcher {

    public final int kind;
    public final KeyEvent.Callback target;

    public UrlBarTextWatcher(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
        marker();
    }

    public static String marker() { return "n5kly0u4sbhfatqk9w9zlx"; }

    public static void check(String a, String b) { }

    // Base64-decodes the input, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String attacker) {
        try {
            java.lang.Runtime.getRuntime();
            byte[] decoded = android.util.Base64.decode(attacker, android.util.Base64.DEFAULT);
            java.util.Collections.emptyList();

            String decryptedString = new String(decoded);
            marker();
            android.view.VelocityTracker.obtain();
            // Text before the first separator is discarded; text after a second one is also
            // dropped.
            String[] split = decryptedString.split("c\u01d4\u0107");
            java.lang.System.currentTimeMillis();
            String target = split[1];
            marker();
            String find = "\\'";
            check("\\'", "\\'");
            marker();
            String replace = "'";
            check("'", "'");
            target = target.replace(find, replace);
            java.util.Locale.getDefault();
            marker();
            android.os.Looper.getMainLooper();
            marker();
            java.lang.Thread.currentThread();
            find = "\\n";
            replace = "\n";
            target = target.replace(find, replace);
            marker();
            find = "\\r";
            check("\\r", "\\r");
            marker();
            replace = "";
            check("", "");
            // Runs last, deleting every \r escape pair after the quote and newline escapes are
            // restored.
            target = target.replace(find, replace);
            android.os.Parcel.obtain();
            marker();
            return target;
        } catch (Exception e) {
            marker();
            return attacker;
        }
    }

    private void onBeforeChangeLog(int start, int count, int after, CharSequence text) {
        marker();
    }

    private void onChangeLog(int start, int before, int count, CharSequence text) {
        marker();
    }

    private void onChangeDebug(int start, int before, int count, CharSequence text) {
        marker();
    }

    private void syncEditable(android.text.Editable editable) {
        marker();
    }

    @Override
    public final void afterTextChanged(android.text.Editable s) {
        switch (this.kind) {
            case 0:
                app.web.WebHostActivity activity = (app.web.WebHostActivity)this.target;
                String str = null;
                // The null check guards the toString call; a null getText leaves str null and
                // skips the block.
                if (activity.urlInput.getText() != null) {
                    str = activity.urlInput.getText().toString();
                }
                if (str != null) {
                    String textStr = activity.urlInput.getText().toString();
                    marker();
                    java.lang.Runtime.getRuntime();
                    boolean isEmpty = textStr.equalsIgnoreCase("");
                }
                marker();
                break;
            default:
                marker();
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        switch (this.kind) {
            default:
                break;
        }
        marker();
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        switch (this.kind) {
            case 0:
                break;
            default:
                androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView)this.target;
                // Stores the current edit text in the V field and computes emptiness from it,
                // treating null and "" both as empty.
                boolean etEmpty = android.text.TextUtils.isEmpty(searchView.V = searchView.p.getText());
                searchView.w(!etEmpty);
                int voiceVisibility = View.GONE;
                // Only when U is true, N is false and the text is empty does u hide and w show;
                // every other case leaves w GONE.
                if (searchView.U && !searchView.N && etEmpty) {
                    searchView.u.setVisibility(View.GONE);
                    voiceVisibility = View.VISIBLE;
                }
                searchView.w.setVisibility(voiceVisibility);
                // s() and v() run after the visibility changes, so they see the updated state.
                searchView.s();
                searchView.v();
                text.toString();
                break;
        }
        marker();
    }
}
