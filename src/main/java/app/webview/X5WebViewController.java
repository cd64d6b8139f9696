/*
 * Configures an ExtendedWebView once, in its constructor, and holds the mutable state shared with
 * WebChromeClientImpl and the animator listeners. The constructor creates the web-view client,
 * chrome client and JS bridge, registers the bridge, loads the text zoom from shared preferences,
 * and applies script, cache, storage and layout settings. It attaches the two clients only at the
 * very end. animateProgress drives the stored progress through its listeners, and the chrome
 * client reads it to decide when to finish the bar.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.browser.BrowserWebViewClient;
import app.config.AppConfig;
import app.ui.AppUtils;
import app.web.AppInitializer;
import app.web.TextDecoder;
import app.web.WebHostActivity;
import app.webview.ui.ExtendedWebView;

public final class X5WebViewController {
    public final ExtendedWebView webView;
    public final Activity context;
    public final ProgressBar progressBar;
    public final WebSettings settings;

    /**
     * Starts at 0. WebChromeClientImpl compares it against 95 to decide when to finish the bar.
     */
    public int progress = 0;

    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public ValueAnimator progressAnimator;
    /**
     * Non-null only while a fullscreen view is attached to the decor view; customViewCallback is
     * set together with it.
     */
    public View customView;
    public View loadingView;
    /**
     * The host used for titles; it is kept apart from context, which is used for dialogs,
     * resources and the window.
     */
    public final WebHostActivity activity;

    public X5WebViewController(WebHostActivity host, ExtendedWebView webView, ProgressBar progressBar, Activity context) {
        new ArrayList<>();
        // Both clients are built before any field is assigned and receive this half-built object;
        // WebChromeClientImpl's constructor only stores the reference.
        BrowserWebViewClient webViewClient = new BrowserWebViewClient(1, this);
        WebChromeClientImpl chromeClient = new WebChromeClientImpl(this);

        this.activity = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();

        X5JsBridge jsBridge = new X5JsBridge(this);

        javascriptReplaceCode();
        SystemClock.uptimeMillis();

        String bridgeName = TextDecoder.decodeText(
                decodeEntry("")
        );
        webView.addJavascriptInterface(jsBridge, bridgeName);

        settings.setBlockNetworkImage(false);

        // AppInitializer.instance must be set before any controller is built, or construction
        // fails with IllegalStateException.
        Context appContext = AppInitializer.instance;
        if (appContext == null) {
            throw new IllegalStateException();
        }

        int zoom = AppUtils.textZoom;
        SharedPreferences prefs = AppUtils.prefs;

        String prefKey = "spn";
        javascriptReplaceCode();
        traceEvent(prefKey, prefKey);

        // The preferences file is opened once, with MODE_MULTI_PROCESS, and cached in
        // AppUtils.prefs for later calls.
        if (prefs == null) {
            AppUtils.prefs = appContext.getSharedPreferences(prefKey, Context.MODE_MULTI_PROCESS);
        }

        prefs = AppUtils.prefs;

        String keyTs = "ts";
        javascriptReplaceCode();
        traceEvent(keyTs, keyTs);

        // The stored "ts" value falls back to the current AppUtils.textZoom. A value below 50 is
        // reset to 100 and written back with commit, which saves synchronously. For example, a
        // stored 30 becomes 100 and is saved, while a stored 120 is used as it is.
        zoom = prefs.getInt(keyTs, zoom);
        AppUtils.textZoom = zoom;

        if (zoom < 50) {
            AppUtils.textZoom = 100;
            appContext = AppInitializer.instance;
            if (appContext == null) {
                throw new IllegalStateException();
            }

            // Re-reading the static value picks up the 100 just set, so that is what gets saved.
            zoom = AppUtils.textZoom;
            prefs = AppUtils.prefs;

            if (prefs == null) {
                AppUtils.prefs = appContext.getSharedPreferences(prefKey, Context.MODE_MULTI_PROCESS);
            }

            AppUtils.prefs.edit().putInt(keyTs, zoom).commit();
        }

        settings.setTextZoom(AppUtils.textZoom);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        String customUa = AppConfig.userAgent;

        javascriptReplaceCode();
        traceEvent("", "");

        // An empty configured user agent keeps the engine's default string.
        if (!"".equals(customUa)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }

        // The same flag drives both the HTTP cache mode here and the application cache enabled
        // below.
        if (!AppConfig.cacheEnabled) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getContext();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(AppConfig.cacheEnabled);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        Context appContext2 = webView.getContext().getApplicationContext();

        javascriptReplaceCode();
        long nanoTime = System.nanoTime();

        String cacheDirStr = "x5THlsSN7p+IYcSJN3ArSXg1ckVrY2VhWmNTRFkyRmphR1hIbW1YRWcyUmp4Sk097p+IYcSJYceWxI0=";
        String cacheDirName = TextDecoder.decodeText(decodeEntry(cacheDirStr));

        // Mode 4 is the value of Context.MODE_MULTI_PROCESS. getDir creates the directory when it
        // does not exist.
        File cacheDir = appContext2.getDir(cacheDirName, 4);
        settings.setAppCachePath(cacheDir.getPath());

        Context storageContext = webView.getContext();
        String dbStr = "ZWPEj+6fiGHEiXg1eG14SlBIbW1YRWcyUmhkR0ZpWVhObHg1cGx4SVBIbXNlV3hKVT3un4hhxInHlMO5xI8=";
        javascriptReplaceCode();
        traceEvent(dbStr, dbStr);
        String dbName = TextDecoder.decodeText(decodeEntry(dbStr));

        File dbDir = storageContext.getDir(dbName, 4);
        settings.setDatabasePath(dbDir.getPath());

        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The extension is present only when the X5 core is in use. Without it the extra settings
        // bundle is never built or sent.
        if (webView.getX5WebViewExtension() != null) {

            Bundle extraSettings = new Bundle();
            javascriptReplaceCode();
            Locale.getDefault();
            String trueKey = TextDecoder.decodeText(decodeEntry(""));
            extraSettings.putBoolean(trueKey, true);

            javascriptReplaceCode();
            String falseKey = TextDecoder.decodeText(decodeEntry(""));
            extraSettings.putBoolean(falseKey, false);

            javascriptReplaceCode();
            Calendar.getInstance();
            String intKey = TextDecoder.decodeText(decodeEntry(""));
            extraSettings.putInt(intKey, 1);

            IX5WebViewExtension x5ExtView = webView.getX5WebViewExtension();
            javascriptReplaceCode();

            Resources res = Resources.getSystem();
            String methodKey = TextDecoder.decodeText(decodeEntry(""));

            x5ExtView.invokeMiscMethod(methodKey, extraSettings);
        }

        IX5WebViewExtension x5Ext = webView.getX5WebViewExtension();
        if (x5Ext != null) {
            x5Ext.setScrollBarFadingEnabled(false);
        }

        // Focus is requested so that touch and key input reach the page straight away.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // The clients are attached last, so no page callback can arrive before the settings and
        // progress bar are prepared.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        javascriptReplaceCode();

    }

    /**
     * Animates from start to end over duration milliseconds with deceleration, so
     * animateProgress(97, 100, 100) moves quickly at first and eases into 100. A running animator
     * is cancelled first so that only one updates progress. Its update listeners are removed
     * before cancel, but listeners added with addListener still get their end callbacks.
     */
    public final void animateProgress(int start, int end, int duration) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new ProgressAnimatorListener(1, this));
        progressAnimator.addListener(new CleanupAnimatorListener(1, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();

        javascriptReplaceCode();
    }

    public static void traceEvent(String event1, String event2) {

    }

    /**
     * Base64-decodes the input, splits it on this class's own delimiter and keeps the second
     * piece. It then unescapes \', \n and \r in that order. Invalid Base64 or a missing delimiter
     * returns the input unchanged.
     */
    public static String decodeEntry(String encoded) {
        String base64Part;
        try {
            System.nanoTime();
            byte[] decodedBytes = Base64.decode(encoded, 0);
            Collections.emptySet();
            String decodedStr = new String(decodedBytes);

            javascriptReplaceCode();
            String delimiter = "\ue7c8a\u0109";
            traceEvent(delimiter, delimiter);

            // split takes a regular expression, but this delimiter holds no special characters, so
            // it matches literally.
            String[] parts = decodedStr.split(delimiter);
            System.currentTimeMillis();
            base64Part = parts[1];
        } catch (Exception e) {
            javascriptReplaceCode();
            return encoded;
        }

        javascriptReplaceCode();
        traceEvent("\\'", "\\'");
        javascriptReplaceCode();
        traceEvent("'", "'");
        String cleanedBase64 = base64Part.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        javascriptReplaceCode();
        traceEvent("\\n", "\\n");
        javascriptReplaceCode();
        Looper.getMainLooper();
        cleanedBase64 = cleanedBase64.replace("\\n", "\n");
        javascriptReplaceCode();
        traceEvent("\\r", "\\r");
        javascriptReplaceCode();
        Calendar.getInstance();
        cleanedBase64 = cleanedBase64.replace("\\r", "");
        javascriptReplaceCode();

        return cleanedBase64;
    }

    public static String javascriptReplaceCode() {
        return "uc03rn1v01qmhpfpfqw0vyyvqer1kpdn6t";
    }
}
