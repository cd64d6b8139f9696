// Stand-in for an outside animated drawable (stubs/): only the member TaskRunnable case 6 adds to Drawable.
package drawable;

import android.graphics.drawable.Drawable;

public abstract class AnimatedDrawable extends Drawable {
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
