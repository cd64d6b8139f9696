package request;

import android.app.Activity;

public final class PermissionRequester {
    public static final int REQUEST_CODE = 1;

    private PermissionRequester() {
    }

    public static void request(Activity activity, String[] permissions) {
        // The answer arrives in onRequestPermissionsResult with REQUEST_CODE; this needs API 23 or
        // later.
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
