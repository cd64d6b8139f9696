package check;

import android.content.Context;

public final class PermissionStatus {
    private PermissionStatus() {
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED. */
    public static int check(Context context, String permission) {
        // checkSelfPermission needs API 23 or later.
        return context.checkSelfPermission(permission);
    }
}
