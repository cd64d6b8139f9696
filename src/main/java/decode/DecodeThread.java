package decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.CountDownLatch;

import app.web.host.R;

/** Decodes preview frames for QR codes on its own looper and tells CaptureHandler the outcome. */
public final class DecodeThread extends Thread {
    /** Message for {@link #handler}: arg1 = width, arg2 = height, obj = the NV21 frame. */
    public static final int DECODE = 1;
    /** R.id.quit: ends this thread's looper. */
    public static final int QUIT = R.id.quit;

    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public Handler handler;

    private final CaptureHandler captureHandler;
    private final QRCodeReader reader = new QRCodeReader();

    public DecodeThread(CaptureHandler captureHandler) {
        this.captureHandler = captureHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created on this thread, so DECODE and QUIT are handled here, off the UI thread.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == QUIT) {
                    Looper.myLooper().quit();
                }
            }
        };
        // Counted down only after handler is assigned. The latch also makes that assignment
        // visible to CaptureHandler, which waits on it.
        readyLatch.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        // The whole frame is the crop. NV21 puts the Y plane first, so only the first width *
        // height bytes are read.
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No QR code in this frame.
        }
        // Every frame gets exactly one reply, success or failure, and that reply drives
        // CaptureHandler's next frame request.
        if (result != null) {
            Message.obtain(captureHandler, CaptureHandler.DECODE_SUCCEEDED, result.getText()).sendToTarget();
        } else {
            Message.obtain(captureHandler, CaptureHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
