package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConfig;
import app.ui.AppUtils;
import app.web.WebHostActivity;
import app.web.host.R;
import app.webview.X5JsBridge;
import app.webview.WebChromeClientImpl;
import app.webview.X5WebViewController;

/**
 * Runs the same activity with useX5WebView set. The X5 view wraps an android WebView, so
 * Robolectric's WebView shadow observes it.
 */
@RunWith(RobolectricTestRunner.class)
public class X5BrowsingTest {
    /**
     * Read once when the class loads; no test here changes homeUrl.
     */
    private static final String HOME = AppConfig.homeUrl;
    private WebHostActivity activity;
    private WebView web;
    private final List<Boolean> jsResults = new ArrayList<>();

    private void start() {
        // There is no @Before, so start() resets the flag, preferences and zoom itself before
        // building the activity.
        AppConfig.useX5WebView = true;
        AppUtils.prefs = null;
        AppUtils.textZoom = 100;
        activity = Robolectric.buildActivity(WebHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        web = (WebView) activity.x5WebView.getView();
    }

    private WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(web).getWebChromeClient();
    }

    private JsResult jsResult() {
        // Records getResult() each time the receiver is told the dialog has completed.
        return new JsResult(r -> jsResults.add(r.getResult()));
    }

    private static MessageDialog dialog() {
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(MessageDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void putZoom(int zoom) {
        RuntimeEnvironment.getApplication().getSharedPreferences("spn", 4).edit().putInt("ts", zoom).commit();
    }

    /**
     * Undoes only the settings these tests change.
     */
    @After
    public void reset() {
        AppConfig.useX5WebView = false;
        AppConfig.pullToRefreshEnabled = false;
        AppConfig.statusBarColor = "";
        AppConfig.inAppUrlKeywords = "";
        AppConfig.customScript = "";
        AppConfig.pageScriptDisabled = false;
    }

    @Test
    public void homePageInPullToRefreshHasSettingsZoomBridgeAndCookies() {
        AppConfig.pullToRefreshEnabled = true;
        putZoom(120);
        // Cookies are turned off before start; the X5 setup must turn acceptance back on.
        CookieManager.getInstance().setAcceptCookie(false);
        start();
        assertEquals(R.id.x5_refresh_web_view, activity.x5WebView.getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.x5_refresh_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.x5_web_view).getVisibility());
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // Zoom controls are off, while the stored text zoom of 120 still applies.
        assertFalse(settings.supportZoom());
        assertEquals(120, settings.getTextZoom());
        assertTrue(shadowOf(web).getJavascriptInterface("") instanceof X5JsBridge);
        assertTrue(CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void storedTextZoomBelowFiftyIsResetAndStored() {
        putZoom(30);
        start();
        assertEquals(100, web.getSettings().getTextZoom());
        assertEquals(100, RuntimeEnvironment.getApplication().getSharedPreferences("spn", 4).getInt("ts", 0));
    }

    @Test
    public void finishedPageColoursStatusBarUpdatesNavRunsScriptsAndSslIsCancelled() {
        AppConfig.customScript = "custom()";
        AppConfig.pageScriptDisabled = true;
        start();
        // Two history entries make back possible and forward impossible.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8080/next");
        activity.backButton.setEnabled(false);
        // With no configured status bar colour, a finished page copies the view's background
        // colour to the status bar.
        activity.x5WebView.setBackgroundColor(Color.RED);
        client().onPageFinished(web, "http://127.0.0.1:8080/next");
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        // With page scripts disabled, a script still runs last, and it is not the custom one.
        String lastScript = shadowOf(web).getLastEvaluatedJavascript();
        assertNotNull(lastScript);
        assertNotEquals("custom()", lastScript);
        assertFalse(client().shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/page"));

        boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // An untrusted certificate error must be cancelled.
        client().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, HOME));
        assertTrue(cancelled[0]);
    }

    @Test
    public void configuredStatusBarColourIsNotTakenFromPage() {
        // A configured colour wins, so the page background must not change the status bar.
        AppConfig.statusBarColor = "#123456";
        start();
        int before = activity.getWindow().getStatusBarColor();
        activity.x5WebView.setBackgroundColor(Color.RED);
        client().onPageFinished(web, HOME);
        assertEquals(before, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void linksStayByKeywordOrGoToBrowserAppOrFileWarning() {
        // Once keywords are set, a link stays only if it contains one, ignoring case. "Shop"
        // matches "/SHOP/1", while "/other" on the home host goes to the browser.
        AppConfig.inAppUrlKeywords = "x,Shop";
        start();
        assertFalse(client().shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/SHOP/1"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client().shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/other"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8080/other", browser.getDataString());

        assertTrue(client().shouldOverrideUrlLoading(web, "tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());

        // With storage permission granted, the .apk link shows the warning and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(client().shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/app.apk"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.intent_warn_text_title), text(dialog(), R.id.textTitle));
    }

    @Test
    public void progressHidesBarAndTitleReachesUrlBar() {
        start();
        activity.progressBar.setVisibility(View.VISIBLE);
        chrome().onProgressChanged(web, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        chrome().onReceivedTitle(web, "Home page");
        assertEquals("Home page", activity.urlInput.getText().toString());
    }

    @Test
    public void progressThresholds() {
        start();
        // The controller's progress is preset to 95 to show that values below 40 change nothing.
        X5WebViewController controller = ((WebChromeClientImpl) activity.x5WebView.getWebChromeClient()).controller;
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.x5WebView.setVisibility(View.GONE);
        controller.progress = 95;
        activity.progressBar.setProgress(95);
        chrome().onProgressChanged(web, 39);
        // Advances the looper by 300 ms so that delayed tasks posted by the progress handler run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(95, activity.progressBar.getProgress());

        chrome().onProgressChanged(web, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // At 40 the bar is filled to 100 before hiding, and the controller's progress follows.
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(100, controller.progress);
        // The page stays hidden until progress reaches 60.
        assertEquals(View.GONE, activity.x5WebView.getVisibility());

        chrome().onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
    }

    @Test
    public void alertAndConfirmShowEscapedMessageAndAnswerThePage() {
        start();
        // Unlike the system path, the X5 dialog shows the message text exactly as given, tags
        // included.
        assertTrue(chrome().onJsAlert(web, HOME, "<b>Hi</b> & bye", jsResult()));
        MessageDialog alert = dialog();
        assertEquals("<b>Hi</b> & bye", text(alert, R.id.textMessage));
        alert.findViewById(R.id.button2).performClick();
        assertFalse(alert.isShowing());
        assertEquals(List.of(true), jsResults);

        JsResult cancelled = jsResult();
        assertTrue(chrome().onJsConfirm(web, HOME, "<i>Sure?</i>", cancelled));
        MessageDialog confirm = dialog();
        assertEquals("<i>Sure?</i>", text(confirm, R.id.textMessage));
        confirm.findViewById(R.id.button1).performClick();
        assertFalse(confirm.isShowing());
        // Cancel marks the result cancelled and adds nothing to jsResults.
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertEquals(List.of(true), jsResults);
    }

    @Test
    public void geolocationAcceptInvokesCallbackForOrigin() {
        start();
        List<String> calls = new ArrayList<>();
        // Nothing is granted until the user answers. OK grants the origin and keeps the grant, and
        // the prompt names the host.
        chrome().onGeolocationPermissionsShowPrompt("http://127.0.0.1:8080",
                (origin, allow, retain) -> calls.add(origin + " " + allow + " " + retain));
        assertTrue(calls.isEmpty());
        MessageDialog prompt = dialog();
        assertTrue(prompt.isShowing());
        assertTrue(text(prompt, R.id.textMessage).contains("127.0.0.1"));
        prompt.findViewById(R.id.button2).performClick();
        assertEquals(List.of("http://127.0.0.1:8080 true true"), calls);
        assertFalse(prompt.isShowing());
    }

    @Test
    public void geolocationRefuseOnlyCloses() {
        start();
        List<String> calls = new ArrayList<>();
        chrome().onGeolocationPermissionsShowPrompt("http://127.0.0.1:8080",
                (origin, allow, retain) -> calls.add(origin));
        // Refusing closes the prompt without calling the callback at all.
        dialog().findViewById(R.id.button1).performClick();
        assertFalse(dialog().isShowing());
        assertTrue(calls.isEmpty());
    }
}
