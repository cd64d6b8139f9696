package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.task.ResultCallback;

public final class AppUtils {
    /** The stored text zoom, and the preferences it is stored in. */
    public static int textZoom = 100;
    public static SharedPreferences prefs;

    /**
     * A cached pool adds threads as work arrives, so one long download does not hold up the next.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final SparseArray<ResultCallback> PENDING = new SparseArray<>();
    /**
     * Each request takes the next code. For example, the first gets 1000 and the second 1001, so
     * pending answers do not share a code.
     */
    private static int nextRequestCode = 1000;

    private AppUtils() {
    }

    /** The executor that runs downloads and other blocking work off the UI thread. */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean checkPermissions(Activity activity, String[] permissions) {
        // Stops at the first missing permission. An empty array counts as all granted.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permission through the activity that shows the view; the answer reaches the
     * callback, at once when it is already granted.
     */
    public static void requestPermissionsAsync(View view, ResultCallback callback, String permission) {
        // The view's context must be an Activity, or the cast throws.
        Activity activity = (Activity) view.getContext();
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            // When the permission is already granted, the answer comes synchronously and nothing
            // is stored.
            callback.onPermissionResult(true);
            return;
        }
        int requestCode = nextRequestCode++;
        PENDING.put(requestCode, callback);
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    /** Hands an activity's permission answer to the callback that asked for it. */
    public static void onPermissionResult(int requestCode, int[] grantResults) {
        ResultCallback callback = PENDING.get(requestCode);
        if (callback != null) {
            // Removed before answering, so each callback hears once. A code not in PENDING is
            // ignored.
            PENDING.remove(requestCode);
            // An empty result, as when the request is interrupted, counts as refused. Only the
            // first permission's answer is read.
            callback.onPermissionResult(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public static void applyStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
