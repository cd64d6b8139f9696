package app.browser;

import android.view.View;

// Click à cet endroit est sans effet
public final class LongClickHandler implements View.OnLongClickListener {
    public final int kind;

    public LongClickHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                return true;
            default:
                return true;
        }
    }
}
