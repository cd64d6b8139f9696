package app.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.web.WebHostActivity;
import app.web.host.R;
import app.widget.TaskRunnable;
import capture.CameraManager;
import decode.CaptureHandler;

/**
 * Covers the scan menu, live preview decoding, flash, gallery decoding and leaving. DeviceCamera
 * stands in for the framework's Camera.open().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.DeviceCamera.class)
public class CameraActivityTest {
    /** The framework's Camera.open(): the first back-facing camera; it throws when the camera is busy. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static because the shadowed open() is static; setUp() resets both fields for every test.
         */
        static boolean busy;
        /**
         * The last camera handed out, so tests can check that it was released.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return opened = ShadowCamera.open(i);
                }
            }
            // No back-facing camera yields null.
            return null;
        }
    }

    @Before
    public void setUp() {
        AppConfig.useX5WebView = false;
        // CameraManager keeps its instance and camera in static fields, so they are cleared to
        // stop one test's camera reaching the next.
        CameraManager.instance = null;
        CameraManager.camera = null;
        DeviceCamera.busy = false;
        DeviceCamera.opened = null;
        // Exactly one camera, back facing, at id 0.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebHostActivity clickScan() {
        WebHostActivity host = Robolectric.buildActivity(WebHostActivity.class).setup().get();
        idle();
        host.findViewById(R.id.menuAnchor).performClick();
        host.popupMenu.getContentView().findViewById(R.id.menuScan).performClick();
        idle();
        return host;
    }

    /** Whether the host started CameraActivity (beside the permission request). */
    private static boolean scannerStarted(WebHostActivity host) {
        // Drains every started intent, because other intents, such as the permission request, may
        // come first.
        for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && CameraActivity.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scanMenuAsksPermissionProbesCameraAndOpensScanner() {
        WebHostActivity host = clickScan();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(1, asked.requestedPermissions.length);
        // The menu opens the camera once to probe it, and that camera must be released again
        // before the scanner starts.
        assertTrue(shadowOf(DeviceCamera.opened).isReleased());
        assertTrue(scannerStarted(host));
    }

    @Test
    public void scanMenuWithoutUsableCameraShowsToast() {
        // open() throws, so the probe fails: a toast is shown and the scanner never starts.
        DeviceCamera.busy = true;
        WebHostActivity host = clickScan();
        assertFalse(scannerStarted(host));
        assertEquals(host.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
    }

    // --- live scanning ---

    private static CameraActivity startScanning(ActivityController<CameraActivity> controller) {
        CameraActivity activity = controller.setup().get();
        // Preview and decoding start from surfaceCreated, which the test calls itself with the
        // view's holder.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.surface_view)).getHolder());
        return activity;
    }

    /** An NV21 frame at the camera's preview size, white, with {@code code} drawn black in the middle. */
    private static byte[] frame(BitMatrix code) {
        Camera.Size size = CameraManager.camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter size. For
        // 640×480 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luma 255 makes the frame white, and chroma 128 keeps it colourless.
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        // The code is centred. It must not be larger than the preview, or the offsets turn
        // negative and indexing fails.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only luma is darkened; chroma stays neutral.
                    nv21[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    private static BitMatrix qr(String text) throws Exception {
        // 300×300 pixels, quiet zone included.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    /** Runs the main looper one task at a time until {@code target} holds a message {@code what}. */
    private static void awaitMessage(Handler target, int what) throws InterruptedException {
        // Work comes from the decode thread, so an idle looper means waiting 10 ms. That allows at
        // most 1000 rounds, or about 10 s of sleep in all.
        for (int i = 0; i < 1000 && !target.hasMessages(what); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(target.hasMessages(what));
    }

    @Test
    public void frameWithQrCodeIsDecodedAndEndsScreen() throws Exception {
        CameraActivity activity = startScanning(Robolectric.buildActivity(CameraActivity.class));
        assertTrue(shadowOf(CameraManager.camera).isPreviewing());
        assertTrue(shadowOf(CameraManager.camera).hasRequestedAutoFocus());
        assertTrue(activity.captureHandler.decodeThread.isAlive());

        shadowOf(CameraManager.camera).invokePreviewCallback(frame(qr("https://example.org/qr?id=7")));

        // Message 101 carries the decoded text as its object.
        awaitMessage(activity.callbackHelper, 101);
        assertTrue(activity.callbackHelper.hasEqualMessages(101, "https://example.org/qr?id=7"));
        idle();
        assertTrue(activity.isFinishing());
        // A successful decode shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void frameWithoutCodeAsksForNextFrame() throws Exception {
        CameraActivity activity = startScanning(Robolectric.buildActivity(CameraActivity.class));
        CameraManager manager = CameraManager.instance;
        // A one-module blank matrix draws nothing, so the frame holds no code.
        shadowOf(CameraManager.camera).invokePreviewCallback(frame(new BitMatrix(1)));
        // The frame callback is one-shot: its handler is cleared as soon as a frame is delivered.
        assertNull(manager.frameCallback.handler);

        for (int i = 0; i < 500 && manager.frameCallback.handler == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // After a failed decode, the callback is re-armed with the decode thread's handler and the
        // state returns to preview.
        assertEquals(activity.captureHandler.decodeThread.handler, manager.frameCallback.handler);
        assertEquals(CaptureHandler.STATE_PREVIEW, activity.captureHandler.state);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseStopsPreviewDecodeThreadAndFlash() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class);
        CameraActivity activity = startScanning(controller);
        Camera camera = CameraManager.camera;
        Thread decodeThread = activity.captureHandler.decodeThread;
        // Flash is turned on first so that pause() must also turn it off.
        activity.flashButton.performClick();

        controller.pause();

        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraManager.camera);
        assertFalse(decodeThread.isAlive());
        assertNull(activity.captureHandler);
        assertFalse(activity.flashOn);
        assertEquals("off", camera.getParameters().getFlashMode());
    }

    // --- flash ---

    @Test
    public void flashButtonTogglesTorchAndLook() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        activity.flashButton.performClick();
        assertTrue(activity.flashOn);
        assertFalse("off".equals(CameraManager.camera.getParameters().getFlashMode()));
        assertEquals(R.drawable.flash_on, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());

        activity.flashButton.performClick();
        assertFalse(activity.flashOn);
        assertEquals("off", CameraManager.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
    }

    // --- gallery ---

    @Test
    public void galleryPickWithoutPathEndsWithFailure() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        activity.galleryButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery request uses code 100 and asks for any image.
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A cancelled pick shows no progress dialog and keeps the screen open.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(activity.progressDialog);
        assertFalse(activity.isFinishing());

        // No provider answers the media query here, so no path is found and the screen ends with a
        // toast.
        Intent picked = new Intent().setData(
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertTrue(activity.progressDialog.isShowing());

        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertNull(activity.selectedImagePath);
        assertTrue(activity.isFinishing());
        assertFalse(activity.progressDialog.isShowing());
        assertNotNull(ShadowToast.getLatestToast());
    }

    /**
     * A 400×400 image with a 50-pixel white margin around the 300-pixel code.
     */
    private static String png(BitMatrix code, File file) throws Exception {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                boolean dark = x >= 50 && y >= 50 && x < 350 && y < 350 && code.get(x - 50, y - 50);
                image.setRGB(x, y, dark ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** Stands in for the host's media store: answers the image query with the path of the picked image. */
    public static class MediaStoreStandIn extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The selection argument is the document id after "image:". Only id 7 gets a row; any
            // other id gets an empty cursor.
            if ("7".equals(args[0])) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageIsDecodedAndEndsScreen() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        MediaStoreStandIn.path = png(qr("https://example.org/qr?id=8"), new File(activity.getCacheDir(), "code.png"));
        // Registered under the media store authority so the activity's lookup reaches this
        // provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        activity.galleryButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Intent picked = new Intent().setData(
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(MediaStoreStandIn.path, activity.selectedImagePath);
        awaitMessage(activity.callbackHelper, 101);
        assertTrue(activity.callbackHelper.hasEqualMessages(101, "https://example.org/qr?id=8"));
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageWithoutCodeOrFileFails() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        activity.selectedImagePath = png(new BitMatrix(300), new File(activity.getCacheDir(), "blank.png"));
        // Runs the task on the test thread. A blank image ends in message 102.
        new TaskRunnable(14, activity).run();
        assertTrue(activity.callbackHelper.hasMessages(102));
        // a path with no image behind it fails the same way
        activity.callbackHelper.removeMessages(102);
        activity.selectedImagePath = new File(activity.getCacheDir(), "gone.png").getPath();
        new TaskRunnable(14, activity).run();
        assertTrue(activity.callbackHelper.hasMessages(102));
    }

    // --- leaving ---

    @Test
    public void backButtonLeaves() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // captureButton acts as the back button and finishes the screen.
        activity.captureButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
