package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.web.TextDecoder;
import app.web.WebHostActivity;
import app.config.AppConfig;
import app.webview.WebViewController;

public final class PageEventClient extends WebViewClient {

    // 0 selects the host activity behaviour; any other value selects the embedded controller behaviour.
    public final int mode;
    public final Object owner;

    public static String getTag() {
        return "ym15luwl19sruo";
    }

    public static void verify(String first, String second) {
    }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeScript(String encoded) {
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            String raw = new String(decoded);
            String[] parts = raw.split("ǔùć");
            String body = parts[1];
            body = body.replace("\\'", "'");
            body = body.replace("\\n", "\n");
            body = body.replace("\\r", "");
            return body;
        } catch (Exception e) {
            getTag();
            return encoded;
        }
    }

    public PageEventClient(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        getTag();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1: {
                getTag();
                return null;
            }
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                getTag();
                return response;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1: {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 0: {
                handler.cancel();
                getTag();
                return;
            }
            default: {
                handler.cancel();
                getTag();
                return;
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1: {
                WebViewController controller = (WebViewController) owner;
                WebHostActivity host = controller.host;
                if (host != null) {
                    host.showSearchQuery(url);
                }
                getTag();
                return;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                getTag();
                return;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            default: {
                WebViewController controller = (WebViewController) owner;
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);
                WebHostActivity host = controller.host;
                if (host != null) {
                    host.showSearchQuery(view.getTitle());
                }
                super.onPageFinished(view, url);
                getTag();
                return;
            }
            case 0: {
                super.onPageFinished(view, url);
                WebHostActivity host = (WebHostActivity) owner;
                host.messageHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    host.updateNavButtons();
                }
                if (!"".equals(AppConfig.customScript)) {
                    host.systemWebView.evaluateJavascript(AppConfig.customScript, null);
                }
                if (!AppConfig.pageScriptDisabled) {
                    host.systemWebView.evaluateJavascript(
                            TextDecoder.decodeText(decodeScript("")),
                            null
                    );
                }
                StringBuilder script = new StringBuilder(
                        TextDecoder.decodeText(decodeScript("")));
                if (AppConfig.extraScriptEnabled) {
                    script.append(TextDecoder.decodeText(decodeScript("")));
                }
                script.append(TextDecoder.decodeText(decodeScript("")));
                host.systemWebView.evaluateJavascript(script.toString(), null);
                getTag();
                return;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            default: {
                WebViewController controller = (WebViewController) owner;
                Uri uri;
                boolean matchesExternalPrefix;
                try {
                    if (url.startsWith(TextDecoder.decodeText(decodeScript("")))) {
                        controller.progress = 0;
                        controller.progressBar.setProgress(0);
                        controller.progressBar.setVisibility(View.VISIBLE);
                        controller.animateProgress(0, 95, 400);
                        return false;
                    }
                    if (url.startsWith(TextDecoder.decodeText(decodeScript("")))) {
                        controller.progress = 0;
                        controller.progressBar.setProgress(0);
                        controller.progressBar.setVisibility(View.VISIBLE);
                        controller.animateProgress(0, 95, 400);
                        return false;
                    }
                    if (url.startsWith("ftp")) {
                        controller.progress = 0;
                        controller.progressBar.setProgress(0);
                        controller.progressBar.setVisibility(View.VISIBLE);
                        controller.animateProgress(0, 95, 400);
                        return false;
                    }
                    uri = Uri.parse(url);
                    if (TextUtils.isEmpty(uri.getScheme())) {
                        controller.progress = 0;
                        controller.progressBar.setProgress(0);
                        controller.progressBar.setVisibility(View.VISIBLE);
                        controller.animateProgress(0, 95, 400);
                        return false;
                    }
                    matchesExternalPrefix = url.startsWith(TextDecoder.decodeText(decodeScript("")));
                } catch (Exception e) {
                    controller.progress = 0;
                    controller.progressBar.setProgress(0);
                    controller.progressBar.setVisibility(View.VISIBLE);
                    controller.animateProgress(0, 95, 400);
                    return false;
                }
                String externalPrefix = TextDecoder.decodeText(decodeScript(""));
                try {
                    // Links with one of these prefixes are handed to another app; any other link is swallowed.
                    if (matchesExternalPrefix
                            || url.startsWith(TextDecoder.decodeText(decodeScript("")))
                            || url.startsWith("dc:")
                            || url.startsWith(TextDecoder.decodeText(decodeScript("")))
                            || url.startsWith(TextDecoder.decodeText(decodeScript("")))
                            || url.startsWith(TextDecoder.decodeText(decodeScript("")))
                            || url.startsWith(TextDecoder.decodeText(decodeScript("")))
                            || url.startsWith(TextDecoder.decodeText(decodeScript("")))
                            || url.startsWith(externalPrefix)
                            || url.startsWith(TextDecoder.decodeText(decodeScript("")))) {
                        Intent intent = new Intent(TextDecoder.decodeText(decodeScript("")), uri);
                        controller.activity.startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    controller.progress = 0;
                    controller.progressBar.setProgress(0);
                    controller.progressBar.setVisibility(View.VISIBLE);
                    controller.animateProgress(0, 95, 400);
                    return false;
                }
            }
            case 0: {
                String lower = url.toLowerCase();
                WebHostActivity host = (WebHostActivity) owner;
                if (WebHostActivity.isSafeUrl(host, lower)) {
                    String keywords = AppConfig.inAppUrlKeywords;
                    if (!keywords.equals("")) {
                        for (String keyword : keywords.split(",")) {
                            if (url.toLowerCase().contains(keyword.toLowerCase())) {
                                return false;
                            }
                        }
                        WebHostActivity.openInExternalBrowser(host.selfRef, url);
                        return true;
                    }
                    return false;
                }
                WebHostActivity.openIntentUrl(host, url);
                return true;
            }
        }
    }
}
