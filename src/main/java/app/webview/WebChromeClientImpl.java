/*
 * Handles browser-window callbacks from the X5 web view for one X5WebViewController: page progress
 * and title, fullscreen custom views, geolocation prompts, file pickers, permission requests and
 * script alert and confirm dialogs. All shared state lives on the controller (progress,
 * progressBar, webView, customView, customViewCallback, loadingView), so onShowCustomView must
 * store the view and its callback before onHideCustomView can take them down. Dialog text comes
 * from string resources or from encoded strings passed through decodeEntry and then
 * TextDecoder.decodeText. Any text that comes from the page is HTML-escaped before it is set as a
 * dialog's messageHtml.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.browser.DismissDialogListener;
import app.browser.MessageDialog;
import app.config.AppConfig;
import app.task.EventDispatcher;
import app.task.SwitchTask;
import app.ui.AnalyticsEvent;
import app.web.AppInitializer;
import app.web.TextDecoder;
import app.web.WebHostActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class WebChromeClientImpl extends WebChromeClient {
    public final X5WebViewController controller;

    public WebChromeClientImpl(X5WebViewController controller) {
        this.controller = controller;
        new ArrayList<>();
        javascriptReplaceCode();
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // The controller's stored progress is read, not the engine's value. For example, a stored
        // 97 with a reported 50 animates 97 to 100 over 100 ms. A stored 80 starts no animation,
        // whatever the engine reports.
        int currentProgress = controller.progress;

        if (currentProgress >= 95 && progress >= 40) {
            controller.animateProgress(currentProgress, 100, 100);
        }

        // The bar is hidden once the page reports 40, but the web view is only made visible from
        // 60. Each check tests the current visibility, so repeated callbacks change nothing
        // further.
        if (progress >= 40 && controller.progressBar.getVisibility() == View.VISIBLE) {
            controller.progressBar.setVisibility(View.GONE);
        }

        if (progress >= 60 && controller.webView.getVisibility() != View.VISIBLE) {
            controller.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, progress);

        javascriptReplaceCode();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // controller.activity is the host passed to the controller's constructor, kept apart from
        // controller.context; when it is null the title is simply not shown.
        WebHostActivity host = controller.activity;
        if (host != null) {
            host.showSearchQuery(title);
        }
        javascriptReplaceCode();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        AnalyticsEvent event = new AnalyticsEvent(332341);
        EventDispatcher.getInstance().dispatch(event);
        String currentId = AppConfig.screenOrientation;
        javascriptReplaceCode();
        SystemClock.uptimeMillis();
        // Records whether the configured orientation equals a decoded constant, then raises the
        // ready flag. Both are static fields on AppInitializer that other code can read.
        AppInitializer.portrait = decodeEntry("YWHEiceWx5zEkXRydWXHlsecxJFlx5zEiQ==").equals(currentId);
        AppInitializer.ready = true;

        Activity activity = controller.context;

        // A refused custom view is never hidden, so it leaves the window as it was.
        if (activity instanceof WebHostActivity && !AppConfig.disableCustomView) {
            ((WebHostActivity) activity).applyFullscreen(true);
        }

        // With custom views disabled, the callback is told at once that the view is hidden and
        // nothing is attached. The popup-menu step below still runs.
        if (AppConfig.disableCustomView) {
            callback.onCustomViewHidden();
        } else {
            controller.webView.setVisibility(View.GONE);

            // Only one custom view is held at a time. A second request is refused through its own
            // callback and returns early, skipping the menu, and the stored view and callback stay
            // as they were.
            if (controller.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                javascriptReplaceCode();
                return;
            }

            // A view can have only one parent, so addView below would throw IllegalStateException
            // if the view were still attached elsewhere.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            controller.customView = view;

            // Adding the view to the window's decor view with MATCH_PARENT on both sides lays it
            // over the whole window, above the activity's content.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(controller.customView, params);

            // The callback is kept so that onHideCustomView can report the view as gone.
            controller.customViewCallback = callback;
        }

        // The cast requires controller.context to be a WebHostActivity whenever this flag is set.
        // A PopupTimer is started with the same menu once it is shown.
        if (AppConfig.showFullscreenMenu) {
            WebHostActivity host = (WebHostActivity) activity;
            host.popupMenu.showAsDropDown(host.findViewById(R.id.menuAnchor));

            PopupTimer timer = new PopupTimer(host.popupMenu);
            timer.start();
        }

        super.onShowCustomView(view, callback);
        javascriptReplaceCode();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // The loading view is inflated once, with no parent, and the same instance is returned on
        // every later call.
        if (controller.loadingView == null) {
            controller.loadingView = LayoutInflater.from(controller.context).inflate(R.layout.fullscreen_view, null);
        }

        javascriptReplaceCode();
        return controller.loadingView;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        javascriptReplaceCode();
        long startTime = SystemClock.elapsedRealtime();

        // The prompt text is built as a decoded prefix, then the escaped host, then a decoded
        // suffix. Button labels are decoded the same way.
        String base64 = "w7pjxJPHlsecxJFZMlhFaWNlYVpjU0Q1NzJSNTZ1WklNZWFaY1NEdzdyRHVjU0zHlsecxJHHnMO5xJM=";
        String decoded = decodeEntry(base64);
        String messagePrefix = TextDecoder.decodeText(decoded);

        // Any exception is swallowed, including a malformed or null page URL in the URL
        // constructor. In that case no dialog appears and the geolocation callback is never
        // answered.
        try {
            Activity activity = controller.context;
            MessageDialog dialog = new MessageDialog(activity);

            dialog.title = activity.getString(R.string.message);

            // Only the host part of the page URL is shown; the path and query are dropped.
            String host = new URL(controller.webView.getUrl()).getHost();
            javascriptReplaceCode();

            String afterHostEncoded = "ZsWrxJXHlsecxJE3cCtJeDV6RWk4ZWFaY1NESU9pdnQrYXhndWFDcU9lYWhPUzlqZWU5cnVTL29lYUJyOGVhWmNTRHc3ekhtTVNOx5bHnMSRx5bHmsSB";
            int pressedDelay = ViewConfiguration.getPressedStateDuration();

            String afterHost = TextDecoder.decodeText(decodeEntry(afterHostEncoded));

            StringBuilder msgBuilder = new StringBuilder(messagePrefix);
            // The host is escaped because messageHtml is treated as markup.
            msgBuilder.append(escapeText(host));
            msgBuilder.append(afterHost);

            dialog.messageHtml = msgBuilder.toString();
            javascriptReplaceCode();

            long now = System.currentTimeMillis();

            String secondBase64 = "w7zHlsSDx5bHnMSRdzd4aXhJM0htbVhFZytXUWpPYUVqOGVhWmNTRHg1Wmh4STg9x5bHnMSRZWPEgw==";
            String secondText = TextDecoder.decodeText(decodeEntry(secondBase64));

            // The second button carries the geolocation callback and origin into
            // DialogClickListener. The first button only gets DismissDialogListener, so it never
            // touches the callback.
            DialogClickListener listener = new DialogClickListener(callback, origin, 0);
            dialog.secondButtonText = secondText;
            dialog.secondListener = listener;
            javascriptReplaceCode();
            TimeUnit.values();

            String firstBase64 = "ZceaxIXHlsecxJFZbVBFajhlYVpjU0Q1b3VTNTd1ZHg1cGx4SU5teDViRWtRPT3HlsecxJFix5bEhQ==";
            String firstText = TextDecoder.decodeText(decodeEntry(firstBase64));

            DismissDialogListener dismissListener = new DismissDialogListener(4);
            dialog.firstButtonText = firstText;
            dialog.firstListener = dismissListener;

            dialog.show();
        } catch (Exception e) {
        }

        javascriptReplaceCode();
    }

    @Override
    public final void onHideCustomView() {
        // Nothing was attached when custom views are disabled, so there is nothing to remove.
        if (AppConfig.disableCustomView) {
            javascriptReplaceCode();
            return;
        }

        // Guards against a hide with no earlier show and against a second hide, because both
        // fields below are dereferenced.
        if (controller.customView == null) {
            javascriptReplaceCode();
            return;
        }

        String currentId = AppConfig.screenOrientation;
        javascriptReplaceCode();

        traceEvent("ZO6fiMSHx5bHnMSRZmFsc2XHlsecxJHHmMecxIc=", "ZO6fiMSHx5bHnMSRZmFsc2XHlsecxJHHmMecxIc=");
        String checkId = decodeEntry("ZO6fiMSHx5bHnMSRZmFsc2XHlsecxJHHmMecxIc=");

        // Landscape is chosen only when the configured value equals the decoded check value; any
        // other value, including one that differs only in case, gives portrait.
        int orientation = !currentId.equals(checkId) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        Activity activity = controller.context;
        activity.setRequestedOrientation(orientation);

        // The view is removed and the field cleared before the callback is notified, so a new show
        // arriving during that notification is not refused. customViewCallback is assumed non-null
        // because it is always stored together with customView.
        controller.customView.setVisibility(View.GONE);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        decorView.removeView(controller.customView);
        controller.customView = null;

        controller.customViewCallback.onCustomViewHidden();
        controller.webView.setVisibility(View.VISIBLE);

        // Restores the configured fullscreen state, undoing applyFullscreen(true) from
        // onShowCustomView.
        if (activity instanceof WebHostActivity) {
            ((WebHostActivity) activity).applyFullscreen(AppConfig.fullscreen);
        }

        javascriptReplaceCode();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback value, FileChooserParams params) {
        // The host must be a WebHostActivity. Returning true tells the engine the app will answer
        // the callback, which the host does after its picker. This path stores it as
        // x5FilePathCallback, while openFileChooser uses uploadCallback.
        WebHostActivity host = (WebHostActivity) controller.context;

        host.x5FilePathCallback = value;
        host.showPicker();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback value, String s, String s1) {
        WebHostActivity host = (WebHostActivity) controller.context;
        host.uploadCallback = value;
        host.showPicker();
        javascriptReplaceCode();
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        Activity activity = controller.context;

        // The request is handed to SwitchTask through runOnUiThread, which runs it at once when
        // already on the UI thread and otherwise posts it.
        SwitchTask task = new SwitchTask(this, 5, request);
        activity.runOnUiThread(task);

        javascriptReplaceCode();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String jsMessage, JsResult jsResult) {
        // Returning true below means the app answers jsResult itself, so every path must confirm
        // or cancel it, either through a listener or in the catch block.
        try {
            Activity activity = controller.context;
            Context context = controller.context;

            MessageDialog dialog = new MessageDialog(activity);
            dialog.title = context.getString(R.string.message);
            dialog.messageHtml = escapeText(jsMessage);

            // The modes 1 and 0 tell JsDialogListener which button of an alert was pressed.
            JsDialogListener okListener = new JsDialogListener(jsResult, 1);
            dialog.secondButtonText = context.getString(R.string.ok);
            dialog.secondListener = okListener;

            String cancelText = context.getString(R.string.cancel);
            JsDialogListener cancelListener = new JsDialogListener(jsResult, 0);
            dialog.firstButtonText = cancelText;
            dialog.firstListener = cancelListener;

            dialog.show();
        } catch (Exception e) {
            // With no dialog to answer, the page's script is released at once.
            jsResult.cancel();
        }

        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        // Unlike onJsAlert there is no try block here, so an exception while building or showing
        // the dialog propagates to the caller and jsResult stays unanswered.
        MessageDialog dialog = new MessageDialog(controller.context);

        Context context = controller.context;
        dialog.title = context.getString(R.string.confirm);
        dialog.messageHtml = escapeText(message);

        // The modes 3 and 2 set confirm answers apart from the alert modes 1 and 0 used with the
        // same listener class.
        JsDialogListener confirmOk = new JsDialogListener(jsResult, 3);
        dialog.secondButtonText = context.getString(R.string.ok);
        dialog.secondListener = confirmOk;

        JsDialogListener cancelListener = new JsDialogListener(jsResult, 2);
        dialog.firstButtonText = context.getString(R.string.cancel);
        dialog.firstListener = cancelListener;

        dialog.show();
        return true;
    }


    /**
     * Null passes through unchanged. Otherwise characters such as <, >, & and quotes become
     * entities; for example "a<b" becomes "a&lt;b".
     */
    private static String escapeText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public static void traceEvent(String event1, String event2) {

    }

    /**
     * Base64-decodes the input with the default flags and builds a String with the platform
     * charset. It splits that text on a three-character delimiter and keeps the second piece, then
     * turns \' into ', \n into a newline and deletes \r pairs. For example, a decoded "xDyDz" (D
     * being the delimiter) yields "y".
     */
    public static String decodeEntry(String encoded) {
        String candidate;
        try {
            byte[] decodedBytes = Base64.decode(encoded, 0);
            TimeUnit.values();
            String decodedString = new String(decodedBytes);
            javascriptReplaceCode();
            traceEvent("\u01d6\u01dc\u0111", "\u01d6\u01dc\u0111");

            String[] split = decodedString.split("\u01d6\u01dc\u0111");
            VelocityTracker.obtain();
            // If the delimiter is absent, split returns a single piece and this index throws. The
            // catch then returns the original input unchanged, as it also does for invalid Base64.
            candidate = split[1];
        } catch (Exception e) {
            javascriptReplaceCode();
            return encoded;
        }

        Collections.emptyList();
        javascriptReplaceCode();
        traceEvent("\\'", "\\'");
        javascriptReplaceCode();
        Executors.defaultThreadFactory();
        // These are literal two-character sequences, not regular expressions. They are replaced in
        // a fixed order: quote, then newline, then carriage return.
        String unescaped = candidate.replace("\\'", "'");
        javascriptReplaceCode();
        traceEvent("\\n", "\\n");
        javascriptReplaceCode();
        Thread.yield();
        unescaped = unescaped.replace("\\n", "\n");
        javascriptReplaceCode();
        traceEvent("\\r", "\\r");
        javascriptReplaceCode();
        Collections.emptySet();
        unescaped = unescaped.replace("\\r", "");
        Looper.getMainLooper();
        javascriptReplaceCode();
        return unescaped;
    }

    public static String javascriptReplaceCode() {
        return "nq083err281d0nlfaruku70ydf";
    }
}
