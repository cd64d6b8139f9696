package capture;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Owns the camera of the QR screen: opens it, shows its preview, hands out frames and focus. */
public final class CameraManager {
    /**
     * Both fields are static, so every CameraManager shares one camera, which stays open between
     * open() calls.
     */
    public static CameraManager instance;
    public static Camera camera;

    public final Context context;
    public boolean previewing;
    /** Frames are asked for one at a time (one-shot preview callback). */
    public boolean oneShotPreview = true;
    public final FocusCallback focusCallback = new FocusCallback();
    public final FrameCallback frameCallback = new FrameCallback();

    public CameraManager(Context context) {
        this.context = context;
    }

    /** Opens the camera if needed, shows its preview on {@code holder} and starts the preview. */
    public void open(SurfaceHolder holder) throws IOException {
        // Camera.open() takes the first back-facing camera and throws RuntimeException if it
        // cannot connect.
        if (camera == null) {
            camera = Camera.open();
        }
        // The display is set on every call, so a new surface replaces the old one; startPreview
        // runs only while previewing is false.
        camera.setPreviewDisplay(holder);
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** Asks for the next preview frame, to be sent to {@code handler} as {@code messageId}. */
    public void requestPreviewFrame(Handler handler, int messageId) {
        // A request made before open() is dropped silently, and its handler never hears back.
        if (camera != null && previewing) {
            frameCallback.handler = handler;
            frameCallback.messageId = messageId;
            // A one-shot callback clears itself after one frame, while setPreviewCallback keeps
            // delivering.
            if (oneShotPreview) {
                camera.setOneShotPreviewCallback(frameCallback);
            } else {
                camera.setPreviewCallback(frameCallback);
            }
        }
    }

    /** Starts an autofocus; when it ends, {@code handler} gets {@code messageId}. */
    public void requestAutoFocus(Handler handler, int messageId) {
        if (camera != null && previewing) {
            focusCallback.handler = handler;
            focusCallback.messageId = messageId;
            camera.autoFocus(focusCallback);
        }
    }
}
