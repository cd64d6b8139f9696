package capture;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame to {@code handler} as {@code messageId}:
 * arg1 = width, arg2 = height, obj = the frame's bytes (NV21).
 */
public final class FrameCallback implements Camera.PreviewCallback {
    public Handler handler;
    public int messageId;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handler != null) {
            // The size is read from the current parameters and must match the layout of data.
            Camera.Size size = camera.getParameters().getPreviewSize();
            handler.obtainMessage(messageId, size.width, size.height, data).sendToTarget();
            // Cleared so that a repeating preview callback forwards only one frame per request.
            handler = null;
        }
    }
}
