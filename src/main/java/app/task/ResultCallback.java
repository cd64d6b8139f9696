package app.task;

import android.util.Log;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.DownloadListener;

import app.ui.AppUtils;

/**
 * Callback chosen by kind: 17 is the X5 web view's download listener (owner: the WebHostActivity),
 * 18 and 19 receive the permission answers for the two web views' page requests (owner: the
 * request, granted or denied by the answer); any other kind only holds its owner for the job that
 * posts it.
 */
public final class ResultCallback implements DownloadListener {
    public final int kind;
    public final Object owner;

    public ResultCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /** Passes X5 downloads to the executor as switch task 2, keyed by the url. */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        // Returns at once. Only the url travels on; the other download details are dropped.
        AppUtils.getExecutor().submit(new SwitchTask(this, 2, url));
    }

    public void onPermissionResult(boolean granted) {
        Log.i("ResultCallback", "permission " + kind + (granted ? " granted" : " refused"));
        // The owner must be the request type of the matching web view, or the cast throws.
        if (kind == 18) {
            android.webkit.PermissionRequest request = (android.webkit.PermissionRequest) owner;
            if (granted) request.grant(request.getResources()); else request.deny();
        } else if (kind == 19) {
            PermissionRequest request = (PermissionRequest) owner;
            if (granted) request.grant(request.getResources()); else request.deny();
        }
    }

    /**
     * Only valid for an owner that is a download.ServiceProxy; any other owner throws
     * ClassCastException.
     */
    public void pause(int id) {
        ((download.ServiceProxy) owner).pause(id);
    }
}
