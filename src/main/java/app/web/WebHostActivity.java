package app.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import app.browser.ButtonClickListener;
import app.browser.CancelHandler;
import app.browser.DialogClickListener;
import app.browser.DismissDialogListener;
import app.browser.EnterKeyListener;
import app.browser.PopupCountdownTimer;
import app.browser.UrlBarFocusListener;
import app.browser.UrlBarTextWatcher;
import app.browser.UrlTitleTask;
import app.browser.VisibilityClickListener;
import app.config.AppConfig;
import app.dialog.ActivityHelper;
import app.task.SwitchTask;
import app.ui.AppUtils;
import app.ui.DisplayInfo;
import app.ui.HeaderCache;
import app.web.host.R;
import app.webview.decode.HybridWebView;
import app.webview.ui.BrowserView;
import app.webview.ui.ExtendedWebView;
import request.PermissionRequester;
import timer.TimerController;

/**
 * The main screen: the chosen web view (X5 or system, plain or pull-to-refresh), the URL bar, the
 * popup menu, the download bar, the splash with the agreement, and the page that the agreement
 * opens over it.
 */
public class WebHostActivity extends Activity {
    /**
     * onActivityResult matches this code to answer the upload callbacks.
     */
    public static final int REQUEST_FILE = 10;

    public Activity selfRef;
    /** Both names hold the one ActivityHelper of this screen. */
    public ActivityHelper handler;
    public ActivityHelper messageHandler;

    public ViewGroup currentView;
    public ExtendedWebView x5WebView;
    public BrowserView systemWebView;
    public ProgressBar progressBar;
    public EditText urlInput;
    public String currentUrl;

    public View loadingLayout;
    public TextView titleText;
    public View overlayLayout;
    public WebView webView;

    public View toolbarView;
    public View homeButton;
    public View menuButton;
    public View refreshButton;

    public PopupWindow popupMenu;
    public CountDownTimer splashTimer;
    public View backButton;
    public View forwardButton;

    /**
     * deliverFile answers and clears all three together.
     */
    public ValueCallback<Uri> uploadCallback;
    public ValueCallback<Uri[]> x5FilePathCallback;
    public android.webkit.ValueCallback<Uri[]> systemFilePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the listeners created below can reach the activity through it.
        selfRef = this;
        setContentView(R.layout.activity_main);
        // Stored before any view work so later readers of DisplayInfo.screenWidth find it set.
        DisplayInfo.screenWidth = getResources().getDisplayMetrics().widthPixels;

        progressBar = findViewById(R.id.progressBar);
        urlInput = findViewById(R.id.urlInput);
        urlInput.setOnKeyListener(new EnterKeyListener(this));
        urlInput.setOnFocusChangeListener(new UrlBarFocusListener(this, 0));
        urlInput.addTextChangedListener(new UrlBarTextWatcher(this, 0));

        loadingLayout = findViewById(R.id.loadingLayout);
        titleText = findViewById(R.id.titleText);
        findViewById(R.id.skipButton).setOnClickListener(new VisibilityClickListener(this, false, 0));
        // The number picks the action inside ButtonClickListener, so changing it changes what the
        // button does.
        findViewById(R.id.agreeButton).setOnClickListener(new ButtonClickListener(this, 12));
        findViewById(R.id.termsButton).setOnClickListener(new ButtonClickListener(this, 13));
        findViewById(R.id.privacyButton).setOnClickListener(new ButtonClickListener(this, 14));
        findViewById(R.id.leaveButton).setOnClickListener(new ButtonClickListener(this, 9));

        overlayLayout = findViewById(R.id.overlayLayout);
        webView = findViewById(R.id.webView);
        findViewById(R.id.overlayClose).setOnClickListener(new ButtonClickListener(this, 0));

        toolbarView = findViewById(R.id.toolbarView);
        homeButton = findViewById(R.id.homeButton);
        menuButton = findViewById(R.id.menuButton);
        refreshButton = findViewById(R.id.refreshButton);

        View menu = getLayoutInflater().inflate(R.layout.popup_menu, null);
        popupMenu = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // The order matters: entry i gets kind i + 3, so menuLandscape is 3 and menuAbout is 11.
        // Reordering this array changes what each item does.
        int[] ids = {R.id.menuLandscape, R.id.menuBack, R.id.menuForward, R.id.menuPortrait,
                R.id.menuReload, R.id.menuHome, R.id.menuLeave, R.id.menuScan, R.id.menuAbout};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).setOnClickListener(new ButtonClickListener(this, i + 3));
        }
        backButton = menu.findViewById(R.id.menuBack);
        forwardButton = menu.findViewById(R.id.menuForward);
        // Back and forward are re-checked before every opening so they match the current history.
        findViewById(R.id.menuAnchor).setOnClickListener(anchor -> {
            updateNavButtons();
            popupMenu.showAsDropDown(anchor);
        });

        // Created only after every view above is found, so the first message can use them.
        handler = messageHandler = new ActivityHelper(this);
        messageHandler.sendEmptyMessage(1);

        // The countdown runs only when home is skipped and the screen is not restricted. A
        // restricted screen keeps the splash until a forced skip.
        if (AppConfig.skipHomeUrl && !AppConfig.restricted) {
            splashTimer = new PopupCountdownTimer(this, 0).start();
        }
    }

    /** Loads the address in the current web view; one without a scheme is taken as http. */
    public void loadUrl(String url) {
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        // Anything other than the X5 view, including no view yet, loads in the system web view.
        if (currentView instanceof HybridWebView) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    /** Leaves the splash and loads the home page with the stored headers. */
    public void loadHomeUrl() {
        // Stopped so the splash countdown ends once home is loading.
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        loadingLayout.setVisibility(View.GONE);
        currentUrl = AppConfig.homeUrl;
        // A copy for each load, so later changes to the shared headers do not reach this request.
        HashMap<String, String> headers = new HashMap<>(HeaderCache.headers);
        if (currentView instanceof HybridWebView) {
            x5WebView.loadUrl(currentUrl, headers);
        } else {
            systemWebView.loadUrl(currentUrl, headers);
        }
    }

    public void showSearchQuery(String text) {
        urlInput.setText(text);
    }

    public void updateNavButtons() {
        // Only the view that is showing is asked about its history.
        boolean x5 = currentView instanceof HybridWebView;
        backButton.setEnabled(x5 ? x5WebView.canGoBack() : systemWebView.canGoBack());
        forwardButton.setEnabled(x5 ? x5WebView.canGoForward() : systemWebView.canGoForward());
    }

    /** A web page that is not a file stays in the app. */
    public static boolean isSafeUrl(WebHostActivity activity, String url) {
        return (url.startsWith("http://") || url.startsWith("https://")) && !DisplayInfo.isFileUrl(url);
    }

    public static void openInExternalBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the url, the exception text is shown instead of crashing.
            AppUtils.showToast(context, e.toString());
        }
    }

    /** A file on the web gets the offline-save warning; any other address goes to the app that handles it. */
    public static void openIntentUrl(WebHostActivity activity, String url) {
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            // Runs on the calling thread.
            new UrlTitleTask(activity, activity, url).run();
        } else {
            openInExternalBrowser(activity, url);
        }
    }

    /**
     * Downloads the url into the downloads folder, blocking, so callers run it off the UI thread;
     * when saved, the saved dialog is posted. Returns whether it worked.
     */
    public boolean downloadFile(Context context, String url) {
        HttpURLConnection connection = null;
        File file = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Published as the running transfer so the download bar can stop this connection.
            TimerController.running = connection;
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            // Reading the headers opens the connection, so connect failures land in the catch. A
            // file already under the guessed name is overwritten.
            file = new File(dir, URLUtil.guessFileName(url,
                    connection.getHeaderField("Content-Disposition"), connection.getContentType()));
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            if (TimerController.stopped == connection) {
                // Stopped from the download bar: what arrived is not the file.
                file.delete();
                return false;
            }
            // Reached only for a complete transfer that was not stopped.
            handler.post(new SwitchTask(file, 6, context));
            return true;
        } catch (IOException | RuntimeException e) {
            // file is still null when the failure came before naming it, so there is nothing to
            // delete.
            if (file != null && TimerController.stopped == connection) {
                file.delete(); // stopped during the read: what arrived is not the file either
            }
            return false;
        } finally {
            // Cleared only if it still holds this connection, so a newer download's entry
            // survives.
            if (TimerController.running == connection) {
                TimerController.running = null;
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Asks which file to upload; cancelling answers the waiting callbacks with nothing. */
    public void showPicker() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.choose_file)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(intent, REQUEST_FILE);
                })
                .setNegativeButton(R.string.cancel, (d, which) -> d.cancel())
                .create();
        // The cancel button calls cancel, not dismiss, so it reaches this handler just like back
        // or a touch outside.
        dialog.setOnCancelListener(new CancelHandler(this));
        dialog.show();
    }

    public void cancelFileCallbacks() {
        deliverFile(null);
    }

    private void deliverFile(Uri uri) {
        // The single-uri callback gets the uri; the array callbacks get a one-item array. Nothing
        // chosen gives null to all of them.
        Uri[] uris = uri == null ? null : new Uri[]{uri};
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uri);
            // Each callback is cleared after its answer, so it is answered at most once.
            uploadCallback = null;
        }
        if (x5FilePathCallback != null) {
            x5FilePathCallback.onReceiveValue(uris);
            x5FilePathCallback = null;
        }
        if (systemFilePathCallback != null) {
            systemFilePathCallback.onReceiveValue(uris);
            systemFilePathCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE) {
            // A cancelled pick, or a result without data, answers null so the page is not left
            // waiting.
            deliverFile(resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every answer goes to AppUtils, which ignores codes it did not issue.
        AppUtils.onPermissionResult(requestCode, grantResults);
    }

    /** Window flags for fullscreen on or off; the orientation timer then applies the page's choice. */
    public void applyFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        new PopupCountdownTimer(this, 1).start();
    }

    /** Whether files may be written; asks for the permission when not. */
    public boolean checkStoragePermission() {
        // Returns false while the request is still open; the answer does not come back through
        // here.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PermissionRequester.request(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        return false;
    }

    /** The permissions that the pages' jobs need: storage, camera and location. */
    public void requestPermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        // All four are asked for again if any one is missing.
        if (!AppUtils.checkPermissions(this, permissions)) {
            PermissionRequester.request(this, permissions);
        }
    }

    public void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty plain-text clip replaces whatever was copied.
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    /** Back in the history, or else the exit dialog. */
    public void handleBackExit() {
        boolean x5 = currentView instanceof HybridWebView;
        // With no web view yet, back goes straight to the exit dialog.
        if (currentView != null && (x5 ? x5WebView.canGoBack() : systemWebView.canGoBack())) {
            if (x5) {
                x5WebView.goBack();
            } else {
                systemWebView.goBack();
            }
            return;
        }
        // Cancel only dismisses the exit dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_text)
                .setPositiveButton(R.string.ok, new DialogClickListener(2,
                        DialogClickListener.decodeText("ZMeUxI3HmMeYxIt0cnVlx5jHmMSLw7rHnMSN")))
                .setNegativeButton(R.string.cancel, new DismissDialogListener(1))
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumed here, so back never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the screen directly.
        handleBackExit();
    }

    /** The chosen web view shows no scroll bars. */
    public void initWebView() {
        // currentView must be set before this is called.
        currentView.setVerticalScrollBarEnabled(false);
        currentView.setHorizontalScrollBarEnabled(false);
    }

    /** Cookies are kept, the third-party ones of the page included. */
    public void setX5Options() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        // Third-party cookies are set per view, so they are skipped until the X5 view exists.
        if (x5WebView != null) {
            cookies.setAcceptThirdPartyCookies(x5WebView, true);
        }
    }
}
