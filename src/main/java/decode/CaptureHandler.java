package decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.camera.activity.CameraActivity;
import app.web.host.R;
import capture.CameraManager;

/**
 * Runs the QR screen's scanning on the UI thread: starts the decode thread, feeds it preview
 * frames, keeps the camera focusing, and hands a decoded text to the activity.
 */
public final class CaptureHandler extends Handler {
    /** R.id.decode_succeeded: obj = the decoded text. */
    public static final int DECODE_SUCCEEDED = R.id.decode_succeeded;
    /** R.id.decode_failed. */
    public static final int DECODE_FAILED = R.id.decode_failed;
    /** An autofocus ended; focus again while scanning. */
    public static final int AUTO_FOCUS = 1;
    /** The activity's callbackHelper message that carries the result text. */
    public static final int RESULT = 101;

    public static final int STATE_PREVIEW = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_DONE = 3;

    public int state;
    public final DecodeThread decodeThread;

    private final CameraActivity activity;

    public CaptureHandler(CameraActivity activity) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread builds
        // this.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this);
        decodeThread.start();
        state = STATE_PREVIEW;
        // CameraManager.instance must be non-null here; if its preview is not running, both
        // requests are dropped and scanning never begins.
        requestFrame();
        CameraManager.instance.requestAutoFocus(this, AUTO_FOCUS);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DECODE_SUCCEEDED:
                // Leaving STATE_PREVIEW ends both loops, and later DECODE_FAILED and AUTO_FOCUS
                // messages do nothing.
                state = STATE_SUCCESS;
                Message.obtain(activity.callbackHelper, RESULT, msg.obj).sendToTarget();
                break;
            case DECODE_FAILED:
                if (state == STATE_PREVIEW) {
                    requestFrame();
                }
                break;
            case AUTO_FOCUS:
                if (state == STATE_PREVIEW) {
                    CameraManager.instance.requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            default:
                break;
        }
    }

    private void requestFrame() {
        try {
            // Blocks the UI thread until the decode thread has created its handler, which could
            // otherwise still be null. An interrupt skips the wait but keeps the interrupt flag
            // set.
            decodeThread.readyLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        CameraManager.instance.requestPreviewFrame(decodeThread.handler, DecodeThread.DECODE);
    }
}
