package refresh;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** The app's side of pull-to-refresh: whether the content may refresh, and the refresh itself. */
public abstract class RefreshHandler implements PtrHandler {
    public abstract void onRefresh(PtrFrameLayout frame);

    public abstract boolean canRefresh(View content);

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Only the content view decides; frame and header are not passed on.
        return canRefresh(content);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The subclass must call frame.refreshComplete() when it is done.
        onRefresh(frame);
    }
}
