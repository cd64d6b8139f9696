/*
 * Connects a WebView's browser-side events to the app's UI through a shared WebViewController,
 * whose fields (activity, webView, progressBar, progress, customView, customViewCallback,
 * fullscreenView, host) the handlers read and replace. JavaScript alerts and confirms become
 * MessageDialogs whose buttons settle the page's JsResult through JsResultClickListener.
 * Fullscreen video goes through onShowCustomView, which attaches the page's view to the window's
 * decor view and keeps it and its callback in the controller. onHideCustomView undoes that, and
 * the two must pair up, because a second show is refused while customView is set. Page progress
 * switches the progress bar and WebView visibility, and file choosing is handed to the host
 * activity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.MessageDialog;
import app.browser.PopupCountdownTimer;
import app.task.EventDispatcher;
import app.task.SwitchTask;
import app.ui.AnalyticsEvent;
import app.web.AppInitializer;
import app.web.host.R;
import app.web.WebHostActivity;

import app.config.AppConfig;

public final class AppWebChromeClient extends WebChromeClient {
    /**
     * Shared state holder: the handlers below keep no state of their own and work only through its
     * fields.
     */
    public final WebViewController controller;

    public AppWebChromeClient(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated on the first call and cached in the controller, so every later call returns the
        // same view.
        if (controller.fullscreenView == null) {
            controller.fullscreenView = LayoutInflater.from(controller.activity).inflate(R.layout.fullscreen_view, null);
        }
        return controller.fullscreenView;
    }

    @Override
    public void onHideCustomView() {
        if (!AppConfig.disableCustomView) {
            // Only a view attached by onShowCustomView is removed; with none showing, the call
            // changes nothing visible.
            if (controller.customView != null) {
                // Landscape when the configured device type matches, portrait otherwise
                int orientation = AppConfig.screenOrientation.equals(decodeString("ZMecxJHDuWXEkWZhbHNlw7llxJHHnGXEkw==")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                Activity activity = controller.activity;
                activity.setRequestedOrientation(orientation);
                controller.customView.setVisibility(View.GONE);
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                decorView.removeView(controller.customView);
                // Cleared so that the next onShowCustomView takes its view instead of refusing it
                // as a second one.
                controller.customView = null;
                controller.customViewCallback.onCustomViewHidden();
                // The WebView was hidden when the custom view went up, and fullscreen goes back to
                // the configured setting rather than staying on.
                controller.webView.setVisibility(View.VISIBLE);
                if (activity instanceof WebHostActivity) {
                    ((WebHostActivity) activity).applyFullscreen(AppConfig.fullscreen);
                }
            } else {
                marker();
            }
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        // The Cancel button (mode 0) cancels the JsResult and the OK button (mode 1) confirms it.
        try {
            Context context = controller.activity;
            MessageDialog dialog = new MessageDialog(controller.activity);
            dialog.title = context.getString(R.string.message);
            dialog.messageHtml = message;
            
            String okText = context.getString(R.string.ok);
            dialog.secondButtonText = okText;
            dialog.secondListener = new JsResultClickListener(result, 1);
            
            String cancelText = context.getString(R.string.cancel);
            dialog.firstButtonText = cancelText;
            dialog.firstListener = new JsResultClickListener(result, 0);
            
            dialog.show();
        } catch (Exception ignored) {
            // With no dialog to answer, the page's script is released at once.
            result.cancel();
        }
        // Returning true tells the WebView the app shows the dialog itself, so the page's script
        // waits until the JsResult is confirmed or cancelled.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        MessageDialog dialog = new MessageDialog(controller.activity);
        Context context = controller.activity;
        dialog.title = context.getString(R.string.confirm);
        dialog.messageHtml = message;
        
        String okText = context.getString(R.string.ok);
        dialog.secondButtonText = okText;
        // Mode 3 confirms and mode 2 cancels, so the script's confirm() yields true for OK and
        // false for Cancel.
        dialog.secondListener = new JsResultClickListener(result, 3);
        
        String cancelText = context.getString(R.string.cancel);
        dialog.firstButtonText = cancelText;
        dialog.firstListener = new JsResultClickListener(result, 2);
        
        dialog.show();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        // The request goes to a SwitchTask with code 4, run on the UI thread; this method itself
        // neither grants nor denies it.
        controller.activity.runOnUiThread(new SwitchTask(this, 4, permissionRequest));
        marker();
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        int lastProgress = controller.progress;
        // controller.progress holds the last animated value, written by ProgressAnimatorListener;
        // for example, with it at 96 and a new report of 70, the bar is animated from 96 to 100.
        if (lastProgress >= 95 && progress >= 40) {
            controller.animateProgress(lastProgress, 100, 100);
        }
        // From 40 to 59 the progress bar is gone while the WebView may still be hidden; the page
        // only appears once progress reaches 60.
        if (progress >= 40 && controller.progressBar.getVisibility() == View.VISIBLE) {
            controller.progressBar.setVisibility(View.GONE);
        }
        if (progress >= 60 && controller.webView.getVisibility() != View.VISIBLE) {
            controller.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, progress);
        marker();
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // host may be null, in which case the title is simply not shown.
        WebHostActivity activity = controller.host;
        if (activity != null) {
            activity.showSearchQuery(title);
        }
        marker();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The cast throws ClassCastException for any other activity; returning true means the
        // chosen files must later be delivered through the stored callback.
        WebHostActivity activity = (WebHostActivity) controller.activity;
        activity.systemFilePathCallback = filePathCallback;
        activity.showPicker();
        return true;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // The event and the AppInitializer flags are set before any branch, so they change even
        // when the view is refused.
        EventDispatcher.getInstance().dispatch(new AnalyticsEvent(332341));
        
        String deviceType = AppConfig.screenOrientation;
        marker();
        AppInitializer.deviceTypeMatches = decodeString("7p+Ix5jEk8O5ZcSRdHJ1ZcO5ZcSRx5TDucSV").equals(deviceType);
        AppInitializer.portrait = true;
        
        Activity activity = controller.activity;
        // A refused custom view is never hidden, so it leaves the window as it was.
        if (activity instanceof WebHostActivity && !AppConfig.disableCustomView) {
            ((WebHostActivity) activity).applyFullscreen(true);
        }
        
        // With custom views off, the callback tells the WebView at once that nothing is shown.
        if (AppConfig.disableCustomView) {
            callback.onCustomViewHidden();
        } else {
            controller.webView.setVisibility(View.GONE);
            
            // Only one custom view at a time: a second is refused through its own callback and the
            // method returns before the popup menu, keeping the first view and its stored
            // callback.
            if (controller.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            } else {
                // ViewGroup.addView throws IllegalStateException for a child that already has a
                // parent, so the view is detached first.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                
                // The view covers the whole window.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                controller.customView = view;
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                decorView.addView(controller.customView, params);
                // Kept so that onHideCustomView can report this view as hidden.
                controller.customViewCallback = callback;
            }
        }
        
        // Runs also when custom views are off, whenever the popup setting is on.
        if (AppConfig.showFullscreenMenu) {
            // The cast assumes a WebHostActivity; the popup is anchored under the menu button and
            // handed to a PopupCountdownTimer.
            WebHostActivity hostActivity = (WebHostActivity) activity;
            PopupWindow popup = hostActivity.popupMenu;
            View menuBtn = hostActivity.findViewById(R.id.menuButton);
            popup.showAsDropDown(menuBtn);
            new PopupCountdownTimer(popup).start();
        }
        super.onShowCustomView(view, callback);
        marker();
    }

    /**
     * Returns a constant string and changes no state.
     */
    public static String marker() {
        return "kvnvcezsm3os3c1mum1dnf4d1zyutnsdqhr2q8p";
    }

    public static void ignoreArgs(String s1, String s2) {}

    /**
     * Splits on a three-character separator and also drops literal backslash-r sequences; any
     * failure, such as bad Base64 or text with no separator, makes it return the input unchanged.
     */
    public static String decodeString(String str) {
        try {
            // Takes the second separated part of the Base64 text and undoes its escapes
            String[] parts = new String(Base64.decode(str, 0)).split("\u00f9e\u0111");
            marker();
            String value = parts[1];
            marker();
            String decoded = value.replace("\\'", "'");
            marker();
            String finalStr = decoded.replace("\\n", "\n");
            marker();
            return finalStr.replace("\\r", "");
        } catch (Exception e) {
            return str;
        }
    }
}
