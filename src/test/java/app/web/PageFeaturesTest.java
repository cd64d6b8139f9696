package app.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.browser.FileChooserClient;
import app.config.AppConfig;
import app.webview.JsBridge;
import app.webview.X5JsBridge;
import app.webview.WebChromeClientImpl;
import app.webview.WebViewController;

@RunWith(RobolectricTestRunner.class)
public class PageFeaturesTest {
    private static final Uri FILE = Uri.parse("content://files/photo.png");
    private final List<Object> got = new ArrayList<>();

    /**
     * AppConfig and AppInitializer are static and shared by every test in the JVM. Resetting them
     * before and after each test keeps one test's settings from reaching the next.
     */
    @Before
    @After
    public void resetSettings() {
        AppConfig.useX5WebView = false;
        AppConfig.longPressDisabled = false;
        AppConfig.disableCustomView = false;
        AppConfig.showFullscreenMenu = false;
        AppConfig.screenOrientation = "";
        AppConfig.fullscreen = false;
        AppInitializer.portrait = false;
        AppInitializer.deviceTypeMatches = false;
        AppInitializer.ready = false;
    }

    private static WebHostActivity start(boolean x5) {
        AppConfig.useX5WebView = x5;
        WebHostActivity activity = Robolectric.buildActivity(WebHostActivity.class).setup().get();
        idle(0);
        return activity;
    }

    private static void idle(long millis) {
        // This advances the main looper's clock and runs every task due within that time. idle(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The system web view, or the one inside the X5 view. */
    private static WebView inner(WebHostActivity activity) {
        // A null X5 view means the system web view is in use.
        return activity.x5WebView == null ? activity.systemWebView : (WebView) activity.x5WebView.getView();
    }

    private static WebChromeClient chrome(WebHostActivity activity) {
        return shadowOf(inner(activity)).getWebChromeClient();
    }

    private static WebChromeClientImpl x5Chrome(WebHostActivity activity) {
        return (WebChromeClientImpl) activity.x5WebView.getWebChromeClient();
    }

    /** Presses a picker button; returns the file request that OK starts. */
    private static Intent pressPicker(WebHostActivity activity, int button) {
        // Returns null when the button starts no activity, as Cancel does.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private static boolean fullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static String clip(ClipboardManager clipboard) {
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The system view's bridge, by the name its controller gives it. */
    private static JsBridge bridge(WebHostActivity activity) {
        // The interface name is not written out here. It is rebuilt with the controller's decode
        // and the text decoder, so the lookup follows whatever name those produce.
        return (JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface(TextDecoder.decodeText(
                WebViewController.decode("x5RhxJPHmmXEkVpNTzh4SXZIbW1YRWcycGhkbUZmYjJKcXg1cGx4SVBEdk1lYXhJMD3HmmXEkceax5zEkw==")));
    }

    @Test
    public void systemFileInputGetsTheChosenFile() {
        WebHostActivity activity = start(false);
        // True means the app keeps the callback and answers it later.
        assertTrue(chrome(activity).onShowFileChooser(inner(activity), got::add, null));
        Intent request = pressPicker(activity, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(FILE));
        assertArrayEquals(new Uri[]{FILE}, (Uri[]) got.get(0));
    }

    @Test
    public void x5FileInputsOfBothFormsGetTheChosenFile() {
        WebHostActivity activity = start(true);
        assertTrue(chrome(activity).onShowFileChooser(inner(activity), got::add, null));
        // This is the older single-Uri form. Both waiting callbacks share the one picker shown
        // next.
        x5Chrome(activity).openFileChooser((com.tencent.smtt.sdk.ValueCallback<Uri>) got::add, "", "");
        Intent request = pressPicker(activity, AlertDialog.BUTTON_POSITIVE);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(FILE));
        // The single-Uri callback is answered before the array one, even though it was registered
        // second.
        assertEquals(FILE, got.get(0));
        assertArrayEquals(new Uri[]{FILE}, (Uri[]) got.get(1));
    }

    @Test
    public void fileChooserClientFormsGetTheChosenFile() {
        WebHostActivity activity = start(true);
        FileChooserClient client = new FileChooserClient(activity);
        assertTrue(client.onShowFileChooser(activity.x5WebView, got::add, null));
        client.openFileChooser(got::add, "", "");
        Intent request = pressPicker(activity, AlertDialog.BUTTON_POSITIVE);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(FILE));
        assertEquals(FILE, got.get(0));
        assertArrayEquals(new Uri[]{FILE}, (Uri[]) got.get(1));
    }

    @Test
    public void cancellingThePickerAnswersEveryWaitingCallbackWithNothing() {
        WebHostActivity activity = start(false);
        chrome(activity).onShowFileChooser(inner(activity), got::add, null);
        FileChooserClient client = new FileChooserClient(activity);
        // The client accepts a null web view.
        client.onShowFileChooser(null, got::add, null);
        client.openFileChooser(got::add, "", "");
        assertNull(pressPicker(activity, AlertDialog.BUTTON_NEGATIVE));
        // Cancel answers all three waiting callbacks with null and drops them. The later result
        // below reaches none, so the count stays 3.
        assertEquals(Arrays.asList(null, null, null), got);
        activity.onActivityResult(WebHostActivity.REQUEST_FILE, Activity.RESULT_OK, new Intent().setData(FILE));
        assertEquals(3, got.size());
    }

    @Test
    public void pickerResultRules() {
        WebHostActivity activity = start(false);
        chrome(activity).onShowFileChooser(inner(activity), got::add, null);
        // A result for another request code is ignored, and the callback keeps waiting for its
        // own.
        activity.onActivityResult(WebHostActivity.REQUEST_FILE + 1, Activity.RESULT_OK, new Intent().setData(FILE));
        assertTrue(got.isEmpty());
        // A cancelled result, and below an OK result without data, each answer the callback with
        // null.
        activity.onActivityResult(WebHostActivity.REQUEST_FILE, Activity.RESULT_CANCELED, new Intent().setData(FILE));
        assertEquals(Arrays.asList((Object) null), got);
        chrome(activity).onShowFileChooser(inner(activity), got::add, null);
        activity.onActivityResult(WebHostActivity.REQUEST_FILE, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(null, null), got);
    }

    @Test
    public void pageCameraAndMicrophoneRequestsAreGrantedInBothWebViews() {
        // The page is granted exactly the resources it asked for, in both web views.
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        for (boolean x5 : new boolean[]{false, true}) {
            WebHostActivity activity = start(x5);
            chrome(activity).onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() {
                    return null;
                }

                public String[] getResources() {
                    return asked;
                }

                public void grant(String[] resources) {
                    got.add(resources);
                }

                public void deny() {
                }
            });
        }
        assertArrayEquals(asked, (String[]) got.get(0));
        assertArrayEquals(asked, (String[]) got.get(1));
    }

    @Test
    public void systemVideoCoversTheWindowAndLeavingRestoresThePage() {
        WebHostActivity activity = start(false);
        WebChromeClient chrome = chrome(activity);
        View video = new View(activity);
        View second = new View(activity);
        chrome.onShowCustomView(video, () -> got.add("video hidden"));
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertTrue(fullscreen(activity));
        // A second custom view while one is shown is refused. Its callback runs at once and the
        // view is never attached.
        chrome.onShowCustomView(second, () -> got.add("second refused"));
        assertEquals(Arrays.asList("second refused"), got);
        assertNull(second.getParent());
        // The orientation is checked only after the looper has run for 500 ms, which lets delayed
        // work run first.
        idle(500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.popupMenu.isShowing());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(Arrays.asList("second refused", "video hidden"), got);
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        // With AppConfig.fullscreen off, leaving the video clears the fullscreen flag. The X5 test
        // below turns the setting on, and there the flag stays.
        assertFalse(fullscreen(activity));
    }

    @Test
    public void x5VideoCoversTheWindowAndLeavingRestoresThePage() {
        // The setting is given in the client's own encoded form.
        AppConfig.screenOrientation = WebChromeClientImpl.decodeEntry("YWHEiceWx5zEkXRydWXHlsecxJFlx5zEiQ==");
        AppConfig.fullscreen = true;
        WebHostActivity activity = start(true);
        WebChromeClientImpl chrome = x5Chrome(activity);
        View video = new View(activity);
        View second = new View(activity);
        chrome.onShowCustomView(video, () -> got.add("video hidden"));
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        chrome.onShowCustomView(second, () -> got.add("second refused"));
        assertNull(second.getParent());
        idle(500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(Arrays.asList("second refused", "video hidden"), got);
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertTrue(fullscreen(activity));
    }

    @Test
    public void fullscreenMenuShowsAndClosesAfterThreeSeconds() {
        AppConfig.showFullscreenMenu = true;
        for (boolean x5 : new boolean[]{false, true}) {
            WebHostActivity activity = start(x5);
            if (x5) {
                x5Chrome(activity).onShowCustomView(new View(activity), () -> { });
            } else {
                chrome(activity).onShowCustomView(new View(activity), () -> { });
            }
            assertTrue(activity.popupMenu.isShowing());
            // The menu closes 3 s after the video is shown: it is still open at 2900 ms and closed
            // at 3000 ms.
            idle(2900);
            assertTrue(activity.popupMenu.isShowing());
            idle(100);
            assertFalse(activity.popupMenu.isShowing());
        }
    }

    @Test
    public void disabledCustomViewIsRefusedAndLeavingWithoutOneDoesNothing() {
        AppConfig.disableCustomView = true;
        WebHostActivity activity = start(false);
        View video = new View(activity);
        chrome(activity).onShowCustomView(video, () -> got.add("refused"));
        // Turning the setting back on before hiding shows that hiding with no custom view shown
        // does nothing.
        AppConfig.disableCustomView = false;
        chrome(activity).onHideCustomView();
        assertNull(video.getParent());
        assertEquals(Arrays.asList("refused"), got);
    }

    @Test
    public void clipboardIsClearedEveryTwoSecondsInBothWebViews() {
        for (boolean x5 : new boolean[]{false, true}) {
            WebHostActivity activity = start(x5);
            ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
            clipboard.setPrimaryClip(ClipData.newPlainText("page", "secret"));
            // Clearing runs on a fixed 2 s schedule, not 2 s after each copy. Text set at 2000 ms
            // is still there at 3000 ms and cleared at 4000 ms.
            idle(2000);
            assertEquals("", clip(clipboard));
            clipboard.setPrimaryClip(ClipData.newPlainText("page", "again"));
            idle(1000);
            assertEquals("again", clip(clipboard));
            idle(1000);
            assertEquals("", clip(clipboard));
        }
    }

    @Test
    public void clipboardIsKeptWithLongPressDisabled() {
        AppConfig.longPressDisabled = true;
        WebHostActivity activity = start(false);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("page", "secret"));
        // 4000 ms covers two clearing periods, yet the text is kept.
        idle(4000);
        assertEquals("secret", clip(clipboard));
    }

    @Test
    public void pageAnswerToGetSourceSetsTheOrientationOnLeavingVideo() {
        WebHostActivity activity = start(false);
        JsBridge bridge = bridge(activity);
        chrome(activity).onShowCustomView(new View(activity), () -> { });
        // The page's answer changes the flag at once. The orientation it selects is applied only
        // after the video is left.
        bridge.getSource(JsBridge.decodeField("YmbEiWPHmsSHZmFsc2Vjx5rEh8O8YcSL"));
        assertFalse(AppInitializer.portrait);
        chrome(activity).onHideCustomView();
        idle(500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void getSourceAnswerRulesOfBothBridges() {
        JsBridge bridge = bridge(start(false));
        bridge.getSource(JsBridge.decodeField("Y2ADc7WVblZIiHI5VZIMpkVTaovRi8KN"));
        assertTrue(AppInitializer.portrait);
        // An ordinary page answer leaves the flag as it was.
        bridge.getSource("<html></html>");
        assertTrue(AppInitializer.portrait);

        // The X5 bridge is registered under the empty name, and each bridge decodes its answers
        // with its own decoder.
        X5JsBridge bridge2 = (X5JsBridge) shadowOf(inner(start(true))).getJavascriptInterface("");
        bridge2.getSource(X5JsBridge.decodeValue("ZseUxI3HmsecxItmYWxzZceax5zEi8eU7p+IxI8="));
        assertFalse(AppInitializer.portrait);
        bridge2.getSource("<html></html>");
        assertFalse(AppInitializer.portrait);
        bridge2.getSource(X5JsBridge.decodeValue("Y8O8xIvHmsecxIt0cnVlx5rHnMSLw7run4jEjQ=="));
        assertTrue(AppInitializer.portrait);
    }
}
