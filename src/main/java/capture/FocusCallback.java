package capture;

import android.hardware.Camera;
import android.os.Handler;

/** Reports a finished autofocus to {@code handler} as {@code messageId}, a little later. */
public final class FocusCallback implements Camera.AutoFocusCallback {
    private static final long FOCUS_INTERVAL_MS = 1500L;

    public Handler handler;
    public int messageId;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            // CaptureHandler refocuses on this message, so autofocus repeats about every 1.5 s.
            // Clearing handler turns an extra callback into a no-op.
            handler.sendMessageDelayed(handler.obtainMessage(messageId, success), FOCUS_INTERVAL_MS);
            handler = null;
        }
    }
}
