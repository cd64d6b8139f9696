package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import app.config.AppConfig;
import app.ui.AppUtils;
import app.web.WebHostActivity;
import app.web.host.R;
import app.webview.JsBridge;

/**
 * Runs WebHostActivity on the system web view. ScriptLog replaces the WebView shadow so that every
 * evaluated script can be counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemBrowsingTest.ScriptLog.class)
public class SystemBrowsingTest {
    /**
     * Set into AppConfig.homeUrl before each test, so start() loads this address and the URL
     * assertions compare against it.
     */
    private static final String HOME = "http://127.0.0.1:8000/";

    /** The system web view's shadow, keeping every script it was asked to run. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        public final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Each WebView gets its own shadow, so this list holds only the scripts of the one
            // view a test extracts.
            scripts.add(script);
            // Calling through keeps ShadowWebView's own bookkeeping, such as the last evaluated
            // script, working.
            super.evaluateJavascript(script, callback);
        }
    }

    private WebHostActivity activity;
    private WebView web;

    /**
     * AppConfig and AppUtils hold static state that outlives a test, so each test starts from
     * these values.
     */
    @Before
    public void reset() {
        AppConfig.homeUrl = HOME;
        AppConfig.useX5WebView = false;
        AppUtils.prefs = null;
        AppUtils.textZoom = 100;
    }

    @After
    public void restore() {
        // Puts the shared static configuration back after each test so that later tests and
        // classes start from the same values.
        AppConfig.homeUrl = "http://127.0.0.1:8080/";
        AppConfig.pullToRefreshEnabled = false;
        AppConfig.skipHomeUrl = false;
        AppConfig.cacheEnabled = true;
        AppConfig.userAgent = "";
        AppConfig.customScript = "";
        AppConfig.pageScriptDisabled = false;
        AppConfig.inAppUrlKeywords = "";
        AppUtils.prefs = null;
        AppUtils.textZoom = 100;
    }

    private void start() {
        // setup() drives create, start and resume. Idling the main looper then runs anything the
        // activity posted before the checks begin.
        activity = Robolectric.buildActivity(WebHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        web = activity.systemWebView;
    }

    private static void storeZoom(int zoom) {
        // commit() writes synchronously. The zoom must be stored before start() because the
        // activity reads it when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("spn", Context.MODE_PRIVATE)
                .edit().putInt("ts", zoom).commit();
    }

    @Test
    public void homePageGetsControllerSettingsStoredZoomAndBridge() {
        storeZoom(120);
        AppConfig.userAgent = "TestAgent/1";
        AppConfig.cacheEnabled = false;
        start();
        WebSettings settings = web.getSettings();
        assertEquals(120, settings.getTextZoom());
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals("TestAgent/1", settings.getUserAgentString());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        // The bridge map is a private shadow field read by reflection. Exactly one bridge, a
        // JsBridge, must be registered.
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
        assertEquals(1, bridges.size());
        assertTrue(bridges.values().iterator().next() instanceof JsBridge);
        // Without pull to refresh, the refresh layout stays hidden and the plain view is used.
        assertEquals(View.GONE, activity.findViewById(R.id.system_refresh_layout).getVisibility());
    }

    @Test
    public void pullToRefreshPicksTheViewInsideItsLayout() {
        AppConfig.pullToRefreshEnabled = true;
        start();
        // With pull to refresh, the activity uses the view inside the refresh layout and hides the
        // plain one.
        assertEquals(R.id.system_refresh_web_view, web.getId());
        View layout = activity.findViewById(R.id.system_refresh_layout);
        assertTrue(layout instanceof in.srain.cube.views.ptr.PtrClassicFrameLayout);
        assertEquals(layout, web.getParent());
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.system_web_view).getVisibility());
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void textZoomBelowFiftyIsStoredAsHundred() {
        // 30 is below 50, so it is replaced by 100 and written back to preferences.
        storeZoom(30);
        start();
        assertEquals(100, web.getSettings().getTextZoom());
        assertEquals(100, RuntimeEnvironment.getApplication()
                .getSharedPreferences("spn", Context.MODE_PRIVATE).getInt("ts", 0));
    }

    @Test
    public void finishedPageUpdatesNavigationRunsScriptsAndKeepsLinks() {
        AppConfig.customScript = "window.custom = 1;";
        start();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Only back is possible, so after the page finishes back must be enabled and forward
        // disabled.
        shadowOf(web).setCanGoBack(true);
        assertFalse(activity.messageHandler.hasMessages(0));
        client.onPageFinished(web, HOME);
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        List<String> scripts = ((ScriptLog) Shadow.extract(web)).scripts;
        // Three scripts run: the custom script first, then the page script and the closing script.
        assertEquals(3, scripts.size());
        assertEquals("window.custom = 1;", scripts.get(0));
        // A finished page queues message 0 on the handler, which was empty before.
        assertTrue(activity.messageHandler.hasMessages(0));

        // With no keywords configured, a link under the home address stays in the view; false
        // means the view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, HOME + "next.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        boolean[] cancelled = {false};
        // proceed() throws, so the test fails if an SSL error ever lets the page continue; only
        // cancel() is accepted.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public void proceed() {
                throw new AssertionError("proceeded");
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void scriptsFollowTheirSettings() {
        AppConfig.pageScriptDisabled = true;
        start();
        shadowOf(web).getWebViewClient().onPageFinished(web, HOME);
        // no custom script, no page script: only the closing script runs
        assertEquals(1, ((ScriptLog) Shadow.extract(web)).scripts.size());
    }

    @Test
    public void linksAreRoutedByKeywordsAndSafety() {
        // Keywords are comma separated. A link containing one stays in the view, even with an
        // upper-case scheme.
        AppConfig.inAppUrlKeywords = "other,127.0.0.1";
        start();
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "HTTP://127.0.0.1:8000/Next"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        String outside = "https://elsewhere.invalid/page";
        // A link matching no keyword is handed to an ACTION_VIEW intent, and true tells the view
        // not to load it.
        assertTrue(client.shouldOverrideUrlLoading(web, outside));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());

        // Non-web schemes also leave through an intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());

        // With storage permission granted, an .apk link shows a warning dialog. It neither starts
        // an activity nor loads in the view.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(client.shouldOverrideUrlLoading(web, HOME + "app.apk"));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(activity.getString(R.string.intent_warn_text_title), ((MessageDialog) warning).title);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(web.getUrl().endsWith("app.apk"));
    }

    @Test
    public void progressHidesBarShowsPageAndTitleReachesUrlBar() {
        start();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Thresholds: the progress bar hides from 40 onward, and the page becomes visible from 60
        // onward.
        web.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
        chrome.onProgressChanged(web, 39);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        chrome.onProgressChanged(web, 40);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        chrome.onProgressChanged(web, 59);
        assertEquals(View.GONE, web.getVisibility());
        chrome.onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, web.getVisibility());

        chrome.onReceivedTitle(web, "My page");
        assertEquals("My page", activity.urlInput.getText().toString());
    }

    /** Shows the page's alert or confirm, checks the dialog, clicks one of its buttons. */
    private JsResult jsDialog(boolean confirm, String message, int button) {
        // The receiver does nothing; the result's state is read through its shadow.
        JsResult result = new JsResult(r -> { });
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        if (confirm) {
            assertTrue(chrome.onJsConfirm(web, HOME, message, result));
        } else {
            assertTrue(chrome.onJsAlert(web, HOME, message, result));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        assertEquals(activity.getString(confirm ? R.string.confirm : R.string.message),
                ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString());
        // On this path the message is shown with HTML tags stripped.
        assertEquals(message.replaceAll("<[^>]*>", ""),
                ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
        assertEquals(activity.getString(R.string.cancel),
                ((TextView) dialog.findViewById(R.id.button1)).getText().toString());
        assertEquals(activity.getString(R.string.ok),
                ((TextView) dialog.findViewById(R.id.button2)).getText().toString());
        // Before any click the result is neither confirmed nor cancelled.
        assertFalse(result.getResult() || shadowOf(result).wasCancelled());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        return result;
    }

    @Test
    public void alertOkConfirmsAndConfirmCancelCancels() {
        start();
        assertTrue(jsDialog(false, "Hello <b>page</b>", R.id.button2).getResult());
        JsResult cancelled = jsDialog(true, "Delete it?", R.id.button1);
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertFalse(cancelled.getResult());
    }

    @Test
    public void alertCancelCancelsAndConfirmOkConfirms() {
        start();
        JsResult cancelled = jsDialog(false, "Stop", R.id.button1);
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertFalse(cancelled.getResult());
        JsResult confirmed = jsDialog(true, "Go on?", R.id.button2);
        assertTrue(confirmed.getResult());
        assertFalse(shadowOf(confirmed).wasCancelled());
    }

    @Test
    public void urlBarLoadsOnEnterClearsOnFocusAndShowsCutTitle() {
        start();
        View menu = activity.findViewById(R.id.menuAnchor);
        activity.urlInput.setText("127.0.0.1:8000/typed.html");
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(HOME + "typed.html", shadowOf(web).getLastLoadedUrl());

        // the web view reports its title; leaving the bar shows it cut to 14 characters
        assertTrue(menu.requestFocus());
        assertFalse(activity.urlInput.hasFocus());
        assertEquals(web.getTitle().substring(0, 14) + "...", activity.urlInput.getText().toString());
        assertTrue(activity.urlInput.requestFocus());
        // Once a page is loaded, focusing the bar clears it for typing.
        assertEquals("", activity.urlInput.getText().toString());
    }

    @Test
    public void urlBarRules() {
        // skipHomeUrl keeps the home page from loading, so no URL is loaded until Enter is
        // pressed.
        AppConfig.skipHomeUrl = true;
        start();
        View menu = activity.findViewById(R.id.menuAnchor);
        // no page yet: gaining focus keeps the text
        menu.requestFocus();
        activity.urlInput.setText("typed");
        activity.urlInput.requestFocus();
        assertEquals("typed", activity.urlInput.getText().toString());
        // key up and other keys load nothing; an address with a scheme is kept
        activity.urlInput.setText("https://127.0.0.1:8000/x");
        // Only ACTION_DOWN of Enter loads; key up and other keys are ignored.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertNull(shadowOf(web).getLastLoadedUrl());
        activity.urlInput.setText("https://127.0.0.1:8000/x");
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://127.0.0.1:8000/x", shadowOf(web).getLastLoadedUrl());
        // a title of exactly 14 characters is shown whole
        web.loadUrl("http://a.b/cde");
        assertEquals(14, web.getTitle().length());
        activity.urlInput.requestFocus();
        assertTrue(menu.requestFocus());
        assertEquals(web.getTitle(), activity.urlInput.getText().toString());
    }
}
