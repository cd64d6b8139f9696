package app.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import app.browser.PageReloader;
import app.browser.VisibilityClickListener;
import app.config.AppConfig;
import app.ui.HeaderCache;
import app.web.host.R;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** The splash and agreement, the popup menu, the back key and pull-to-refresh, from the app's start. */
@RunWith(RobolectricTestRunner.class)
// ptr times its refresh with System.currentTimeMillis: instrumented, that reads Robolectric's clock too.
@Config(instrumentedPackages = "in.srain.cube.views.ptr")
public class ScreenTest {
    /**
     * Shadow web views only record the URLs they are given, so this address is never contacted.
     */
    private static final String PAGE = "http://127.0.0.1:8080/page";
    private WebHostActivity a;

    /**
     * AppConfig's flags are static and outlive a test in the same JVM, so they are reset both
     * before and after each test.
     */
    @Before
    @After
    public void reset() {
        AppConfig.useX5WebView = false;
        AppConfig.pullToRefreshEnabled = false;
        AppConfig.skipHomeUrl = false;
        AppConfig.restricted = false;
        HeaderCache.headers.clear();
    }

    /**
     * x5 picks the X5 view and ptr turns on pull-to-refresh. splash sets skipHomeUrl, which keeps
     * the splash up with nothing loaded. idle(0) runs the tasks the activity posted while
     * starting.
     */
    private void start(boolean x5, boolean ptr, boolean splash) {
        AppConfig.useX5WebView = x5;
        AppConfig.pullToRefreshEnabled = ptr;
        AppConfig.skipHomeUrl = splash;
        a = Robolectric.buildActivity(WebHostActivity.class).setup().get();
        idle(0);
    }

    /**
     * Advances Robolectric's clock by ms and runs the tasks due by then; idle(0) runs only those
     * already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A view of the screen, else of the popup menu. */
    private void click(int id) {
        View view = a.findViewById(id);
        (view != null ? view : a.popupMenu.getContentView().findViewById(id)).performClick();
        // Lets work posted by the click run before the caller asserts.
        idle(0);
    }

    /** The current web view; the X5 one falls back to a system view inside. */
    private WebView web() {
        return a.currentView == a.systemWebView ? a.systemWebView : (WebView) a.x5WebView.getView();
    }

    private String loaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    private String title() {
        return a.titleText.getText().toString();
    }

    private AlertDialog dialogSaying(int text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** The page client that the app installed hears that a page finished. */
    private void finished(String url) {
        shadowOf(web()).getWebViewClient().onPageFinished(web(), url);
    }

    /** Home, then another page: the web view can go back. */
    private void visitPage() {
        // History becomes home then PAGE, with PAGE current. The back and forward buttons are only
        // checked after a page finishes, so finished() must follow.
        shadowOf(web()).pushEntryToHistory(AppConfig.homeUrl);
        shadowOf(web()).pushEntryToHistory(PAGE);
        finished(PAGE);
    }

    @Test
    public void agreeStoresAgreementLoadsHomeAndAsksPermissions() {
        start(false, false, true);
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        assertNull(loaded());
        click(R.id.agreeButton);
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
        assertEquals(AppConfig.homeUrl, loaded());
        // Every header sent with the home load must be stored, all in one preferences file.
        Map<String, String> sent = shadowOf(web()).getLastAdditionalHttpHeaders();
        assertFalse(sent.isEmpty());
        boolean stored = false;
        // list() gives null when no preferences were written, so the loop throws rather than
        // passes.
        for (String file : new File(a.getDataDir(), "shared_prefs").list()) {
            // A file such as "prefs.xml" gives the name "prefs".
            String name = file.substring(0, file.length() - ".xml".length());
            stored |= a.getSharedPreferences(name, 0).getAll().entrySet().containsAll(sent.entrySet());
        }
        assertTrue(stored);
        // Only the last permission request is checked, and it must include CAMERA.
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }

    @Test
    public void termsAndPrivacyOpenOverTheSplashAndLeaveAsks() {
        start(false, false, true);
        click(R.id.termsButton);
        assertEquals(View.VISIBLE, a.overlayLayout.getVisibility());
        // Terms and privacy load into a.webView, so web() stays unloaded, as the check further
        // down shows.
        String terms = shadowOf(a.webView).getLastLoadedUrl();
        assertNotNull(terms);
        click(R.id.overlayClose);
        assertEquals(View.GONE, a.overlayLayout.getVisibility());
        click(R.id.privacyButton);
        assertEquals(View.VISIBLE, a.overlayLayout.getVisibility());
        String privacy = shadowOf(a.webView).getLastLoadedUrl();
        assertNotNull(privacy);
        assertNotEquals(terms, privacy);
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        assertNull(loaded());
        click(R.id.leaveButton);
        dialogSaying(R.string.exit_text);
    }

    @Test
    public void countdownLoadsHomeWhenItEnds() {
        start(false, false, true);
        // The title counts down: "2" at once, "1" after 1000 ms. At 2900 ms the splash is still
        // up, and home loads at 3000 ms.
        assertEquals("2", title());
        idle(1000);
        assertEquals("1", title());
        idle(1900);
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        assertNull(loaded());
        idle(100);
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
        assertEquals(AppConfig.homeUrl, loaded());
    }

    @Test
    public void skipLoadsHomeAtOnceAndEndsTheCountdown() {
        start(false, false, true);
        click(R.id.skipButton);
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
        assertEquals(AppConfig.homeUrl, loaded());
        // If skipping left the countdown running, home would load again at 3000 ms over PAGE.
        a.loadUrl(PAGE);
        idle(3000);
        assertEquals(PAGE, loaded());
    }

    @Test
    public void restrictedSplashHasNoCountdownAndOnlyAForcedSkipGoesOn() {
        // This is set before start(), which builds the splash.
        AppConfig.restricted = true;
        start(false, false, true);
        // 4000 ms is past the usual 3000 ms countdown, yet home does not load, and the skip button
        // does nothing either.
        idle(4000);
        click(R.id.skipButton);
        assertEquals("", title());
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        assertNull(loaded());
        // Only a listener built with true goes on to home while restricted.
        new VisibilityClickListener(a, true, 0).onClick(a.findViewById(R.id.skipButton));
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
        assertEquals(AppConfig.homeUrl, loaded());
    }

    @Test
    public void menuGoesBackAndForwardAsTheViewCan() {
        start(false, false, false);
        visitPage();
        click(R.id.menuAnchor);
        assertTrue(a.popupMenu.isShowing());
        assertTrue(a.backButton.isEnabled());
        assertFalse(a.forwardButton.isEnabled());
        click(R.id.menuBack);
        assertEquals(AppConfig.homeUrl, a.systemWebView.getUrl());
        finished(AppConfig.homeUrl);
        assertFalse(a.backButton.isEnabled());
        assertTrue(a.forwardButton.isEnabled());
        click(R.id.menuForward);
        assertEquals(PAGE, a.systemWebView.getUrl());
    }

    @Test
    public void menuTurnsReloadsGoesHomeTellsAboutAndAsksToLeave() {
        start(false, false, false);
        click(R.id.menuLandscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        click(R.id.menuPortrait);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        click(R.id.menuReload);
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        // Leaves home first, so the home item's load shows in loaded().
        a.loadUrl(PAGE);
        click(R.id.menuHome);
        assertEquals(AppConfig.homeUrl, loaded());
        click(R.id.menuAbout);
        // Dismissed so that the next latest dialog checked is the exit one.
        dialogSaying(R.string.about_text).dismiss();
        click(R.id.menuLeave);
        dialogSaying(R.string.exit_text);
    }

    @Test
    public void menuAndBackKeyDriveTheX5View() {
        start(true, false, false);
        visitPage();
        click(R.id.menuAnchor);
        assertTrue(a.backButton.isEnabled());
        click(R.id.menuReload);
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        click(R.id.menuBack);
        // getUrl follows the history of the system view inside the X5 view.
        assertEquals(AppConfig.homeUrl, a.x5WebView.getUrl());
        click(R.id.menuForward);
        assertEquals(PAGE, a.x5WebView.getUrl());
        a.onBackPressed();
        assertEquals(AppConfig.homeUrl, a.x5WebView.getUrl());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backGoesBackElseAsksAndOkEndsTheApp() {
        start(false, false, false);
        visitPage();
        // A lone ACTION_DOWN of the back key is enough to go back.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(AppConfig.homeUrl, a.systemWebView.getUrl());
        assertNull(ShadowDialog.getLatestDialog());
        a.onBackPressed();
        AlertDialog cancelled = dialogSaying(R.string.exit_text);
        // Cancel only closes the dialog, so back can ask again.
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(cancelled.isShowing());
        a.onBackPressed();
        AlertDialog dialog = dialogSaying(R.string.exit_text);
        // OK calls System.exit(0): a security manager turns that into an exception in this JVM.
        SecurityManager before = System.getSecurityManager();
        // Every other check is allowed, including restoring the old manager. On Java 18 and later,
        // setSecurityManager throws UnsupportedOperationException unless the JVM runs with
        // java.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The exit may run in a posted task, so idle(0) sits inside the lambda.
            SecurityException exit = assertThrows(SecurityException.class, () -> {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle(0);
            });
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so later tests can end the JVM normally.
            System.setSecurityManager(before);
        }
    }

    /**
     * Runs the main looper's tasks due in the next ms, a millisecond passing with each: ptr's header
     * animation posts itself until time has passed, which idle() alone never lets happen.
     */
    private static void play(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // end is on the uptime clock, which the scheduled task times use too.
        long end = SystemClock.uptimeMillis() + ms;
        // Stops once no task is scheduled, when the time is zero, or once the next task falls
        // after end. Each step adds 1 ms, so a task that posts itself with no delay still moves
        // time on.
        for (Duration next; !(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end; ) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            looper.runOneTask();
        }
        // Brings the clock to end when the loop stops early. max(0, ...) covers 1 ms steps that
        // have already passed end.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }

    /** A finger pulls the screen down from near its top. */
    private void pull() {
        View screen = a.getWindow().getDecorView();
        // Every event carries time t, since ptr times the refresh by the clock, not by event
        // times.
        long t = SystemClock.uptimeMillis();
        // Down at y 150, then 15 moves from 170 to 450 in 20 px steps, 300 px in all.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 150, 0));
        for (int y = 170; y <= 450; y += 20) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 450, 0));
    }

    /** Pulling reloads the page, or on the rule's page loads the start URL; the refresh ends a second later. */
    private void pullRefreshes(int id, String rulePage) throws Exception {
        PtrFrameLayout layout = a.findViewById(id);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Pulls only reach the view in use if it is the layout's content.
        assertSame(a.currentView, layout.getContentView());
        pull();
        assertTrue(layout.isRefreshing());
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        // The refresh lasts exactly 1000 ms: still on at 999 ms, over at 1000 ms.
        play(999);
        assertTrue(layout.isRefreshing());
        play(1);
        assertFalse(layout.isRefreshing());
        // Lets the header settle before the next pull.
        play(1000);
        // On the rule's page, a pull loads home instead, so the reload count stays at 1.
        a.loadUrl(rulePage);
        pull();
        assertEquals(AppConfig.homeUrl, loaded());
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        // Only a view at its top may start a refresh.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        PtrHandler reloader = (PtrHandler) handler.get(layout);
        assertTrue(reloader.checkCanDoRefresh(layout, a.currentView, null));
        View scrolled = new View(a) {
            @Override
            public boolean canScrollVertically(int direction) {
                // A view that can still scroll up is not at its top, so it must not refresh.
                return direction < 0;
            }
        };
        assertFalse(reloader.checkCanDoRefresh(layout, scrolled, null));
    }

    @Test
    public void pullRefreshesTheSystemView() throws Exception {
        start(false, true, false);
        // With pull-to-refresh on, this view is hidden and the one inside the refresh layout is
        // used.
        assertEquals(View.GONE, a.findViewById(R.id.system_web_view).getVisibility());
        // The rule's page is PAGE plus a suffix from the app's own decoders, so it follows their
        // output.
        pullRefreshes(R.id.system_refresh_layout, PAGE + TextDecoder.decodeText(PageReloader.decode(
                "ZMO8xIljw7rEh1kyWEVnOGVhWmNTRFluVTBaeTVvZEczSG1tWEVnOGVZeDViRWhRPT1jw7rEh2NixIk=")));
    }

    @Test
    public void pullRefreshesTheX5View() throws Exception {
        start(true, true, false);
        assertEquals(View.GONE, a.findViewById(R.id.x5_web_view).getVisibility());
        pullRefreshes(R.id.x5_refresh_layout, PAGE + TextDecoder.decodeText(PageReloader.decode(
                "ZmPEi2PDusSHdzdyRHZNU0Z4NXBseElOaWRUUm5MbWgwYmNlYVpjU0R3N3hoeEljPWPDusSHZGbEiw==")));
    }

    @Test
    public void pullOnTheSplashBeforeAnyPageRefreshesWithoutCrashing() {
        pullOnTheSplash(false, R.id.system_refresh_layout);
    }

    @Test
    public void pullOnTheSplashBeforeAnyPageRefreshesTheX5ViewWithoutCrashing() {
        pullOnTheSplash(true, R.id.x5_refresh_layout);
    }

    private void pullOnTheSplash(boolean x5, int id) {
        // With the splash up, a pull still refreshes and ends after 1000 ms, and the splash stays.
        start(x5, true, true);
        PtrFrameLayout layout = a.findViewById(id);
        pull();
        assertTrue(layout.isRefreshing());
        play(1000);
        assertFalse(layout.isRefreshing());
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
    }
}
