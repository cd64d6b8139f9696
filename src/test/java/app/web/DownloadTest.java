package app.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import app.config.AppConfig;
import app.ui.DisplayInfo;
import app.web.host.R;
import app.webview.JsBridge;
import app.webview.X5JsBridge;
import media.FileTypeDetector;
import timer.TimerController;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static final byte[] PDF = "%PDF-1.4 test".getBytes();
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};

    HttpServer server;
    String base;
    final Semaphore started = new Semaphore(0);
    final Semaphore release = new Semaphore(0);
    final File cwd = new File("").getAbsoluteFile();
    Set<String> before;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        before = new HashSet<>(Arrays.asList(cwd.list()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.endsWith(".pdf") ? PDF : PNG;
            if (path.startsWith("/missing")) {
                ex.sendResponseHeaders(404, -1);
            } else if (path.startsWith("/slow")) {
                ex.sendResponseHeaders(200, 0);
                OutputStream out = ex.getResponseBody();
                try { // streams until the client stops or the test ends
                    for (int i = 0; i < 500 && !release.tryAcquire(20, TimeUnit.MILLISECONDS); i++) {
                        out.write(body);
                        out.flush();
                        started.release(i == 0 ? 1 : 0);
                    }
                } catch (IOException | InterruptedException stopped) {
                }
            } else {
                if (path.startsWith("/cd/")) {
                    ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"notes.zzq\"");
                }
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        release.release(10);
        server.stop(0);
        AppConfig.useX5WebView = false;
        DisplayInfo.cache.clear();
        created(false).forEach(File::delete);
    }

    /** What the test left in the working directory (the bridges' folder). */
    List<File> created(boolean filesOnly) throws Exception {
        List<File> found = new ArrayList<>();
        for (String name : cwd.list()) {
            if (!before.contains(name)) {
                Files.walk(new File(cwd, name).toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile)
                        .filter(f -> !filesOnly || f.isFile()).forEach(found::add);
            }
        }
        return found;
    }

    WebHostActivity start(boolean x5) {
        AppConfig.useX5WebView = x5;
        WebHostActivity activity = Robolectric.buildActivity(WebHostActivity.class).setup().get();
        idle();
        return activity;
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    static AlertDialog savedDialog() throws InterruptedException {
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    File downloads(WebHostActivity a) {
        return a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    static JsBridge jsBridge(WebHostActivity a) {
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(a.systemWebView), "javascriptInterfaces");
        return (JsBridge) bridges.values().iterator().next();
    }

    static X5JsBridge x5JsBridge(WebHostActivity a) {
        return (X5JsBridge) shadowOf((WebView) a.x5WebView.getView()).getJavascriptInterface("");
    }

    static String warning() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
    }

    static void continueWarning() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
    }

    @Test
    public void systemDownloadIsSavedAndOpened() throws Exception {
        WebHostActivity a = start(false);
        shadowOf(a.systemWebView).getDownloadListener().onDownloadStart(base + "/f/doc.pdf", "", "", "", 0);
        AlertDialog saved = savedDialog();
        File file = new File(downloads(a), "doc.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
        assertTrue(shadowOf(saved).getMessage().toString().contains(file.getPath()));

        click(saved, AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("content", open.getData().getScheme());
        assertEquals("application/pdf", open.getType());
        assertNotEquals(0, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertArrayEquals(PDF, a.getContentResolver().openInputStream(open.getData()).readAllBytes());
    }

    @Test
    public void x5DownloadIsSavedUnderServerName() throws Exception {
        WebHostActivity a = start(true);
        shadowOf((WebView) a.x5WebView.getView()).getDownloadListener().onDownloadStart(base + "/cd/get", "", "", "", 0);
        AlertDialog saved = savedDialog();
        assertArrayEquals(PNG, Files.readAllBytes(new File(downloads(a), "notes.zzq").toPath()));
        // No app opens it: the open button tells why.
        shadowOf(app).checkActivities(true);
        click(saved, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ActivityNotFoundException"));
    }

    @Test
    public void failuresShowToasts() throws Exception {
        for (boolean x5 : new boolean[]{false, true}) {
            ShadowToast.reset();
            WebHostActivity a = start(x5);
            WebView view = x5 ? (WebView) a.x5WebView.getView() : a.systemWebView;
            shadowOf(view).getDownloadListener().onDownloadStart(base + "/missing.pdf", "", "", "", 0);
            assertTrue(waitFor(() -> ShadowToast.showedToast("Download failed")));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void offlineSaveWarningDownloadsThroughTheBar() throws Exception {
        WebHostActivity a = start(false);
        WebView view = a.systemWebView;
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "/files/app.apk"));
        assertEquals("Save app.apk for offline use?", warning());
        continueWarning();
        assertEquals(View.VISIBLE, a.toolbarView.getVisibility());
        assertTrue(waitFor(() -> a.toolbarView.getVisibility() == View.GONE));
        assertArrayEquals(PNG, Files.readAllBytes(new File(downloads(a), "app.apk").toPath()));
    }

    @Test
    public void stopAndCloseEndTheTransfer() throws Exception {
        WebHostActivity a = start(false);
        WebHostActivity.openIntentUrl(a, base + "/slow.zip");
        continueWarning();
        assertTrue(started.tryAcquire(5, TimeUnit.SECONDS));
        a.refreshButton.performClick();
        assertTrue(a.homeButton.isEnabled());
        assertTrue(waitFor(() -> a.toolbarView.getVisibility() == View.GONE));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[0], downloads(a).list());

        WebHostActivity.openIntentUrl(a, base + "/slow.zip");
        continueWarning();
        assertTrue(started.tryAcquire(5, TimeUnit.SECONDS));
        a.menuButton.performClick();
        assertEquals(View.GONE, a.toolbarView.getVisibility());
        assertTrue(waitFor(() -> TimerController.running == null));
    }

    @Test
    public void warningNameAndRouting() throws Exception {
        WebHostActivity a = start(false);
        String[][] cases = {
                {"http://h/a/report.pdf?page=2", "report.pdf"},
                {"http://h/" + "x".repeat(40) + ".apk", "x".repeat(26) + ".apk"},
                {"http://h/cached.zip", "My file"},
        };
        DisplayInfo.cache.put("http://h/cached.zip", "My file");
        for (String[] c : cases) {
            WebHostActivity.openIntentUrl(a, c[0]);
            assertEquals("Save " + c[1] + " for offline use?", warning());
        }
        WebHostActivity.openIntentUrl(a, "http://h/dl?name=a.zip");
        assertTrue(warning().matches("Save [0-9a-f]{26}\\.zip for offline use\\?"));

        // A page stays in the web view; a non-web link goes to another app.
        WebView view = a.systemWebView;
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://h/page"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:x@h"));
        assertEquals("mailto:x@h", shadowOf(a).getNextStartedActivity().getDataString());

        // Without the storage permission there is no warning, the permission is asked for.
        var last = ShadowDialog.getLatestDialog();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebHostActivity.openIntentUrl(a, "http://h/b.zip");
        assertSame(last, ShadowDialog.getLatestDialog());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void jsBridgesSaveDataUrls() throws Exception {
        jsBridge(start(false)).down("data:image/png;base64,iVBORw0KGgoAAAAN", "");
        List<File> files = created(true);
        assertEquals(1, files.size());
        File saved = files.get(0);
        assertTrue(saved.getName().endsWith(".png"));
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        assertEquals("Saved " + cwd.toPath().relativize(saved.toPath()), ShadowToast.getTextOfLatestToast());

        x5JsBridge(start(true)).down("data:application/pdf;base64,JVBERi0xLjQgdGVzdA==", "doc.pdf");
        assertEquals(2, created(true).size());
        assertArrayEquals(PDF, Files.readAllBytes(new File(saved.getParentFile(), "doc.pdf").toPath()));
    }

    @Test
    public void jsBridgeRefusesBadNamesAndData() throws Exception {
        JsBridge bridge = jsBridge(start(false));
        bridge.down("data:image/png;base64,iVBORw0KGgo=", "noDot");
        String refused = ShadowToast.getTextOfLatestToast();
        assertNotNull(refused);
        for (String[] c : new String[][]{{"data:image/png;base64,iVBORw0KGgo=", "../out.png"},
                {"data:no/such-type;base64,iVBORw0KGgo=", ""}}) {
            ShadowToast.reset();
            bridge.down(c[0], c[1]);
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
        }
        // A broken payload gives each bridge its own error toast.
        bridge.down("no data url", "");
        String error = ShadowToast.getTextOfLatestToast();
        x5JsBridge(start(true)).down("no data url", "");
        assertNotEquals(refused, error);
        assertNotEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(created(true).isEmpty());
        assertFalse(new File(cwd, "out.png").exists());

        // Without the storage permission nothing is written and no toast is shown.
        ShadowToast.reset();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.down("data:image/png;base64,iVBORw0KGgo=", "a.png");
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(created(true).isEmpty());
    }

    @Test
    public void longPressOnImageSavesIt() throws Exception {
        WebHostActivity a = start(false);
        WebView view = a.systemWebView;
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "/p"));
        assertFalse(shadowOf(view).getOnLongClickListener().onLongClick(view));
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "/p"));
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        File[] saved = downloads(a).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertArrayEquals(PNG, Files.readAllBytes(saved[0].toPath()));
        assertEquals("Saved " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void x5LongPressOffersDownloadAndBrowser() throws Exception {
        WebHostActivity a = start(true);
        WebView inner = (WebView) a.x5WebView.getView();
        String url = base + "/f/doc.pdf";
        shadowOf(inner).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        assertTrue(shadowOf(inner).getOnLongClickListener().onLongClick(inner));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(url, shadowOf(offer).getTitle().toString());
        click(offer, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());

        shadowOf(inner).getOnLongClickListener().onLongClick(inner);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        File file = new File(downloads(a), "doc.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
        assertTrue(shadowOf(savedDialog()).getMessage().toString().contains(file.getPath()));
    }

    @Test
    public void fileTypeComesFromFirstBytes() throws Exception {
        String[][] cases = {{"\u0089PNG\r\n\u001a\n", "png"}, {"\u00ff\u00d8\u00ff", "jpg"}, {"GIF89a", "gif"},
                {"RIFF\0\0\0\0WEBP", "webp"}, {"RIFF\0\0\0\0WAVE", "bin"}, {"BM", "bmp"}, {"%PDF", "pdf"},
                {"PK\u0003\u0004", "zip"}, {"\0\0\0\u0018ftypisom", "mp4"}, {"\0\0\0\u0018ftyp", "bin"},
                {"ID3", "mp3"}, {"", "bin"}};
        File f = File.createTempFile("type", null);
        for (String[] c : cases) {
            Files.write(f.toPath(), c[0].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            assertEquals(c[0], c[1], FileTypeDetector.detectExtension(f));
        }
        f.delete();
    }
}
