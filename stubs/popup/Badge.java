// Stand-in for an outside badge view (stubs/): only the members TaskRunnable case 12 uses.
package popup;

import android.content.Context;
import android.view.View;

public class Badge extends View {
    public Runnable pendingUpdate;

    public Badge(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
