// Stand-in for an obfuscated support-library search view (stubs/): only the members UrlBarFocusListener and UrlBarTextWatcher use.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener K;
    public CharSequence V;
    public TextView p;
    public boolean U;
    public boolean N;
    public View u;
    public View w;

    public SearchView(Context context) {
        super(context);
    }

    // w(boolean), s() and v() have obfuscated names that say nothing, so they do nothing.
    public void w(boolean value) {
    }

    public void s() {
    }

    public void v() {
    }
}
