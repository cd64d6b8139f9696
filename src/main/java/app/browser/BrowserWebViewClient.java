package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.ui.AppUtils;
import app.web.TextDecoder;
import app.web.WebHostActivity;
import app.webview.X5WebViewController;

/**
 * Client principal pour la WebView TBS/TencentX5
 * Gère les événements de page, les redirections et les erreurs SSL
 */
public final class BrowserWebViewClient extends WebViewClient {

    public final int kind;
    public final Object target;

    public BrowserWebViewClient(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        tag();
    }

    // Base64-decodes the input, keeps the part after the delimiter and unescapes
    // quotes and line breaks; returns the input unchanged if it cannot be decoded.
    public static String decodeScript(String encoded) {
        String payload;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = Base64.decode(encoded, 0);
            Runtime.getRuntime();
            String decoded = new String(bytes);
            tag();
            ignore("f\u01dc\u0103", "f\u01dc\u0103");
            String[] parts = decoded.split("f\u01dc\u0103");
            System.currentTimeMillis();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Collections.emptySet();
        tag();
        ignore("\\'", "\\'");
        tag();
        Thread.currentThread();
        String unescaped = payload.replace("\\'", "'");
        tag();
        ignore("\\n", "\\n");
        tag();
        ignore("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        Parcel.obtain();
        tag();
        ignore("\\r", "\\r");
        tag();
        ignore("", "");
        String result = withNewlines.replace("\\r", "");
        tag();
        return result;
    }

    public static void ignore(String first, String second) {}

    public static String tag() {
        return "h19y6oqa1aevbbjvkz0zmirgf82d";
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (kind) {
            case 0: {
                super.onPageFinished(view, url);
                String statusBarColor = AppConfig.statusBarColor;
                tag();
                String extraScript = "";
                ignore("", "");
                boolean noStatusBarColor = "".equals(statusBarColor);
                WebHostActivity host = (WebHostActivity) target;
                if (noStatusBarColor) {
                    Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                        AppUtils.applyStatusBarColor(host, bitmap.getPixel(100, 3));
                    }
                }

                host.messageHandler.sendEmptyMessageDelayed(0, 10 * 500);

                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    host.updateNavButtons();
                }

                if (!"".equals(AppConfig.customScript)) {
                    host.x5WebView.evaluateJavascript(AppConfig.customScript, null);
                }

                if (!AppConfig.pageScriptDisabled) {
                    WebView webView = host.x5WebView;
                    tag();
                    Calendar.getInstance();
                    webView.evaluateJavascript(TextDecoder.decodeText(decodeScript("")),
                            null);
                }

                WebView webView = host.x5WebView;
                tag();
                TimeUnit.values();
                String baseScript = TextDecoder.decodeText(decodeScript(""));
                StringBuilder scriptBuilder = new StringBuilder(baseScript);

                if (AppConfig.extraScriptEnabled) {
                    tag();
                    ignore("YmPEh2bHnMSDdzd6SG1NU1B4NXBseElNZ0lDQWdJQ0FnSUd4dlkyRjBhVzl1TG1oeVpXWTlaWFpsYm5RdWMzSmpSV3hsYldWdWRDNWpkWEp5Wlc1MFUzSmpPMXh1eDVwbHhJUEhtdTZmaU1TUGbHnMSDx5bHmsSJ",
                            "YmPEh2bHnMSDdzd6SG1NU1B4NXBseElNZ0lDQWdJQ0FnSUd4dlkyRjBhVzl1TG1oeVpXWTlaWFpsYm5RdWMzSmpSV3hsYldWdWRDNWpkWEp5Wlc1MFUzSmpPMXh1eDVwbHhJUEhtdTZmaU1TUGbHnMSDx5bHmsSJ");
                    extraScript = TextDecoder.decodeText(decodeScript(""));
                }

                StringBuilder fullScript = scriptBuilder.append(extraScript);
                tag();
                webView.evaluateJavascript(fullScript.append(TextDecoder.decodeText(decodeScript("")))
                        .toString(), null);
                tag();
                return;
            }
            default: {
                X5WebViewController controller = (X5WebViewController) target;
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);

                // 将页面标题显示到 WebHostActivity 搜索框
                WebHostActivity activity = controller.activity;
                if (activity != null) {
                    activity.showSearchQuery(view.getTitle());
                }

                super.onPageFinished(view, url);
                tag();
                return;
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (kind) {
            case 1: {
                WebHostActivity activity = ((X5WebViewController) target).activity;
                if (activity != null) {
                    activity.showSearchQuery(url);
                }
                tag();
                return;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                tag();
                return;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (kind) {
            case 0:
                handler.cancel();
                tag();
                return;
            default:
                handler.cancel();
                tag();
                return;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (kind) {
            case 1:
                tag();
                return null;
            default:
                WebResourceResponse web = super.shouldInterceptRequest(view, url);
                tag();
                return web;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (kind) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (kind) {
            case 0: {
                String lowerUrl = url.toLowerCase();
                WebHostActivity host = (WebHostActivity) target;
                if (WebHostActivity.isSafeUrl(host, lowerUrl)) {
                    String keywords = AppConfig.inAppUrlKeywords;
                    tag();
                    Executors.defaultThreadFactory();
                    if (!keywords.equals("")) {
                        tag();
                        ignore(",", ",");
                        for (String keyword : keywords.split(",")) {
                            if (url.toLowerCase().contains(keyword.toLowerCase())) {
                                // Listed URLs stay in the WebView
                                return false;
                            }
                        }
                        // Aller dans un navigateur externe
                        WebHostActivity.openInExternalBrowser(host.selfRef, url);
                        return true;
                    }
                    return false;
                } else {
                    WebHostActivity.openIntentUrl(host, url);
                    return true;
                }
            }
            default: {
                X5WebViewController controller = (X5WebViewController) target;
                Uri uri;
                boolean startsWithIntentScheme;
                loadInWebView: {
                    try {
                        tag();
                        Thread.yield();
                        if (url.startsWith(TextDecoder.decodeText(decodeScript("")))) {
                            break loadInWebView;
                        }
                        tag();
                        ignore("7p+Iw7rEjWbHnMSDeGF2RHVzU1Z4NXBseElOb2RIUndjOGVhWmNTRHc3eGt4SUU9ZsecxINjZcSP",
                                "7p+Iw7rEjWbHnMSDeGF2RHVzU1Z4NXBseElOb2RIUndjOGVhWmNTRHc3eGt4SUU9ZsecxINjZcSP");
                        if (url.startsWith(TextDecoder.decodeText(decodeScript("")))) {
                            break loadInWebView;
                        }
                        tag();
                        ignore("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }
                        tag();
                        ignore("w7zun4jEj2bHnMSDeDVSbHhJUEhtbVhFZzNSbGJEckhtbVhFZzhlYVpzU0Rmx5zEg2bHlMSR",
                                "w7zun4jEj2bHnMSDeDVSbHhJUEhtbVhFZzNSbGJEckhtbVhFZzhlYVpzU0Rmx5zEg2bHlMSR");
                        startsWithIntentScheme = url.startsWith(TextDecoder.decodeText(decodeScript("")));
                    } catch (Exception e) {
                        break loadInWebView;
                    }
                    tag();
                    ignore("7p+IYcSRZsecxIN4NWJGcThTRng1cGx4SU4zZEd4dloybHViWEZ4T2k4dng1cGx4SVB1bjRobHhJVT1mx5zEg8eUxavEkw==",
                            "7p+IYcSRZsecxIN4NWJGcThTRng1cGx4SU4zZEd4dloybHViWEZ4T2k4dng1cGx4SVB1bjRobHhJVT1mx5zEg8eUxavEkw==");
                    String otherPrefix = TextDecoder.decodeText(decodeScript(""));
                    try {
                        // Known schemes are handed to another app; any other URL is dropped
                        if (!startsWithIntentScheme) {
                            tag();
                            ignore("x5hmxJNmx5zEgzdwK0l4NWpFaDhlYVpjU0RjMjF6T3NlYVpjU0RaTWVXeEljPWbHnMSDx5rHlsSV",
                                    "x5hmxJNmx5zEgzdwK0l4NWpFaDhlYVpjU0RjMjF6T3NlYVpjU0RaTWVXeEljPWbHnMSDx5rHlsSV");
                            if (!url.startsWith(TextDecoder.decodeText(decodeScript("")))) {
                                tag();
                                ignore("dc:", "dc:");
                                if (!url.startsWith("dc:")) {
                                    tag();
                                    ignore("xavHnMSBZsecxINaTWVZeEluSG1tWEVnM2QwWVdrNng1cGx4SVBIbW1YRWlRPT1mx5zEg2XFq8SD",
                                            "xavHnMSBZsecxINaTWVZeEluSG1tWEVnM2QwWVdrNng1cGx4SVBIbW1YRWlRPT1mx5zEg2XFq8SD");
                                    if (!url.startsWith(TextDecoder.decodeText(decodeScript("")))) {
                                        tag();
                                        ignore("xavHlMSDZsecxINaY081eEl2SG1tWEVnM2RsYVhocGJqb3ZMOGVhWmNTRDdwK0l4YXZFaXc9PWbHnMSDw7run4jEhQ==",
                                                "xavHlMSDZsecxINaY081eEl2SG1tWEVnM2RsYVhocGJqb3ZMOGVhWmNTRDdwK0l4YXZFaXc9PWbHnMSDw7run4jEhQ==");
                                        if (!url.startsWith(TextDecoder.decodeText(decodeScript("")))) {
                                            tag();
                                            System.currentTimeMillis();
                                            if (!url.startsWith(TextDecoder.decodeText(decodeScript("")))) {
                                                tag();
                                                Thread.currentThread();
                                                if (!url.startsWith(TextDecoder.decodeText(decodeScript("")))) {
                                                    tag();
                                                    Locale.getDefault();
                                                    if (!url.startsWith(TextDecoder.decodeText(decodeScript("")))
                                                            && !url.startsWith(otherPrefix)) {
                                                        tag();
                                                        ignore("x5hlxItmx5zEg3g1YkhsTVNUeDVwbHhJTnRjWEYzY0dFNkx5L0htbVhFZzJGaHhKTT1mx5zEg8ecw7rEjQ==",
                                                                "x5hlxItmx5zEg3g1YkhsTVNUeDVwbHhJTnRjWEYzY0dFNkx5L0htbVhFZzJGaHhKTT1mx5zEg8ecw7rEjQ==");
                                                        if (!url.startsWith(TextDecoder.decodeText(decodeScript("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(otherPrefix);
                        tag();
                        Thread.yield();
                        String action = TextDecoder.decodeText(decodeScript(""));
                        Intent intent = new Intent(action, uri);
                        controller.context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // Fall back to loading the page in the WebView
                    }
                }
                controller.progress = 0;
                ProgressBar progressBar = controller.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                return false;
            }
        }
    }
}
