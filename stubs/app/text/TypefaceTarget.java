// Stand-in for an outside typeface request target (stubs/): only the member SwitchTask case 14 uses.
package app.text;

import android.graphics.Typeface;

public interface TypefaceTarget {
    void apply(Typeface typeface);
}
