package app.webview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Locale;

import app.browser.PageEventClient;
import app.config.AppConfig;
import app.ui.AppUtils;
import app.web.AppInitializer;
import app.web.TextDecoder;
import app.web.WebHostActivity;
import app.webview.ui.BrowserView;

public final class WebViewController {
    public final WebSettings settings;
    public final BrowserView webView;
    public final ProgressBar progressBar;
    public final WebHostActivity host;
    
    /**
     * Null until the first animateProgress call; each call creates a fresh animator, and
     * CleanupAnimatorListener clears that animator's listeners when it ends.
     */
    public ValueAnimator progressAnimator;
    public final Activity activity;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;
    public View fullscreenView;

    public int progress = 0;

    public WebViewController(WebHostActivity host, BrowserView webView,
                             ProgressBar progressBar, Activity activity) {
        new ArrayList<>();
        PageEventClient webViewClient = new PageEventClient(1, this);
        AppWebChromeClient webChromeClient = new AppWebChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.settings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        debugTag();
        logTrace("x5RhxJPHmmXEkVpNTzh4SXZIbW1YRWcycGhkbUZmYjJKcXg1cGx4SVBEdk1lYXhJMD3HmmXEkceax5zEkw==",
                "x5RhxJPHmmXEkVpNTzh4SXZIbW1YRWcycGhkbUZmYjJKcXg1cGx4SVBEdk1lYXhJMD3HmmXEkceax5zEkw==");
        // Scripts reach JsBridge under this decoded name, and injected objects only become visible
        // to JavaScript after the next page load.
        webView.addJavascriptInterface(jsBridge,
                TextDecoder.decodeText(decode("x5RhxJPHmmXEkVpNTzh4SXZIbW1YRWcycGhkbUZmYjJKcXg1cGx4SVBEdk1lYXhJMD3HmmXEkceax5zEkw==")));

        settings.setBlockNetworkImage(false);

        Context appContext = AppInitializer.instance;
        // Without AppInitializer.instance, construction fails here. At that point the bridge is
        // already registered, but zoom and the remaining settings are not yet applied.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // The in-memory zoom is the default used when the preferences hold no "ts" value.
        int textZoom = AppUtils.textZoom;
        SharedPreferences prefs = AppUtils.prefs;
        debugTag();
        logTrace("spn", "spn");
        if (prefs == null) {
            // The "spn" preferences are opened lazily and cached in AppUtils.prefs for later
            // calls.
            AppUtils.prefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences currentPrefs = AppUtils.prefs;
        debugTag();
        logTrace("ts", "ts");
        // a stored zoom below 50 is reset to 100 and saved
        if ((AppUtils.textZoom = currentPrefs.getInt("ts", textZoom)) < 50) {
            AppUtils.textZoom = 100;
            Context context = AppInitializer.instance;
            if (context == null) {
                throw new IllegalStateException();
            }
            int newZoom = AppUtils.textZoom;
            if (AppUtils.prefs == null) {
                AppUtils.prefs = context.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously. For example, a stored 30 becomes 100 and is saved,
            // while a stored 120 is used unchanged.
            AppUtils.prefs.edit().putInt("ts", newZoom).commit();
        }
        settings.setTextZoom(AppUtils.textZoom);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        String UserAgent = AppConfig.userAgent;
        debugTag();
        logTrace("", "");
        // An empty configured user agent keeps the WebView default; null also reaches
        // setUserAgentString, which treats null as the default.
        if(!"".equals(UserAgent))
            webSettings.setUserAgentString(AppConfig.userAgent);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // LOAD_DEFAULT uses the cache as HTTP headers allow, while LOAD_NO_CACHE always loads from
        // the network.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        debugTag();
        logTrace("ZsWrxJXHmmXEkVpNZWN4STNIbW1YRWcyTmhZMmhseDVwbHhJTmt3N3pFanc9PceaZcSRx5jDusSB",
                "ZsWrxJXHmmXEkVpNZWN4STNIbW1YRWcyTmhZMmhseDVwbHhJTmt3N3pFanc9PceaZcSRx5jDusSB");
        // getDir creates the directory if it does not exist yet
        applicationContext.getDir(TextDecoder.decodeText(decode("ZsWrxJXHmmXEkVpNZWN4STNIbW1YRWcyTmhZMmhseDVwbHhJTmt3N3pFanc9PceaZcSRx5jDusSB")), 4)
                .getPath();
        Context context = webView.getContext();
        debugTag();
        logTrace("x5hlxIPHmmXEkVlXSEVqOGVhWmNTRFpHRjBZV0poYzJYSG1tWEVnMkxEdXNTUseaZcSRw7nDusSD",
                "x5hlxIPHmmXEkVlXSEVqOGVhWmNTRFpHRjBZV0poYzJYSG1tWEVnMkxEdXNTUseaZcSRw7nDusSD");
        webSettings.setDatabasePath(context.getDir(TextDecoder.decodeText(decode("x5hlxIPHmmXEkVlXSEVqOGVhWmNTRFpHRjBZV0poYzJYSG1tWEVnMkxEdXNTUseaZcSRw7nDusSD")), 4).getPath());
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setEnabled(true);
        // These focus requests let the view take keyboard input without a first tap.
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        // The bar runs from 0 to 100; ProgressBar clamps values outside that range.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86,146,165));
        progressBar.setPadding(-5,0,-5,0);
        progressBar.setSecondaryProgress(0);
        // The clients are set last, after every setting, and both keep a reference to this
        // controller.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        debugTag();
    }

    // Base64-decodes the input, takes the text after the marker and undoes its escapes;
    // returns the input unchanged if that fails.
    public static String decode(String str) {
        String value;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            VelocityTracker.obtain();
            String valueStr = new String(bytes);
            debugTag();
            logTrace("\u01dae\u0111", "\u01dae\u0111");
            String[] parts = valueStr.split("\u01dae\u0111");
            Locale.getDefault();
            // This follows the same scheme as the other decoders, using this class's own marker.
            // It keeps the text after the first marker, cut at the next one, and then undoes \',
            // \n and \r in that order.
            value = parts[1];
        } catch (Exception e) {
            debugTag();
            return str;
        }
        Resources.getSystem();
        debugTag();
        SystemClock.elapsedRealtime();
        debugTag();
        logTrace("'", "'");
        value = value.replace("\\'", "'");
        debugTag();
        logTrace("\\n", "\\n");
        debugTag();
        ViewConfiguration.getPressedStateDuration();
        value = value.replace("\\n", "\n");
        Runtime.getRuntime();
        debugTag();
        VelocityTracker.obtain();
        debugTag();
        logTrace("", "");
        value = value.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        debugTag();
        return value;
    }

    public static void logTrace(String decoded, String tag) {
    }

    public static String debugTag() {
        return "hf4e4mltnwrdogxfs8bnw1y";
    }

    /**
     * Runs an int ValueAnimator from from to to over duration milliseconds, changing quickly at
     * first and slowing near the end. For example, animateProgress(30, 80, 500) steps through ints
     * 30 to 80 in half a second.
     */
    public final void animateProgress(int from, int to, int duration) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // Update listeners are removed before cancel, so the stopped animator delivers no more
            // values. cancel then fires its end callback, whose CleanupAnimatorListener still
            // finds the old animator in the field.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressAnimatorListener(0, this));
        progressAnimator.addListener(new CleanupAnimatorListener(0, this));
        // A negative duration makes setDuration throw IllegalArgumentException.
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        debugTag();
    }
}
