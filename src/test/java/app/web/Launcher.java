package app.web;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;

/**
 * Starts the app in its host, Robolectric, and prints what the screen shows. Run only when asked:
 * mvn -q test -Dtest=Launcher -Dhome=URL -Dx5=true|false -Dptr=true|false -Dsplash=true|false
 * -Dclicks=name,name (view ids of the screen or its popup menu, clicked in order)
 * -Dlink=URL (a link on the page that the user follows, after the clicks).
 * The permissions the app asks for are granted, as by a user who accepts the prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Each loaded URL is reported to the clients only once. A click that loads nothing new leaves
     * the last loaded URL unchanged, so the same page is not reported again.
     */
    private static String lastFinished;

    @Test
    public void start() {
        AppConfig.homeUrl = System.getProperty("home", AppConfig.homeUrl);
        // Boolean.getBoolean is true only when the property is set to "true", ignoring case. A
        // missing or other value means false.
        AppConfig.useX5WebView = Boolean.getBoolean("x5");
        AppConfig.pullToRefreshEnabled = Boolean.getBoolean("ptr");
        AppConfig.skipHomeUrl = Boolean.getBoolean("splash");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        WebHostActivity activity = Robolectric.buildActivity(WebHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        finishPage(activity);
        print(activity, "started");
        // Splitting an empty property gives one empty name, and so do doubled commas. Those
        // entries are skipped below.
        for (String name : System.getProperty("clicks", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = activity.findViewById(id);
            if (view == null) {
                // A name not found on the screen is looked up in the popup menu's content.
                view = activity.popupMenu.getContentView().findViewById(id);
            }
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            finishPage(activity);
            print(activity, "after clicking " + name);
        }
        String link = System.getProperty("link");
        if (link != null) {
            android.webkit.WebView web = webView(activity);
            // True means the app handled the link itself. Only otherwise is the URL loaded, as a
            // real web view would load it.
            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link)) {
                web.loadUrl(link);
            }
            shadowOf(Looper.getMainLooper()).idle();
            finishPage(activity);
            print(activity, "after following " + link);
        }
    }

    /**
     * The host's web view does not fetch pages: this fetches the loaded page itself and tells the
     * web view's clients that it finished, with the page's title.
     */
    private static void finishPage(WebHostActivity activity) {
        if (activity.currentView == null) {
            return;
        }
        android.webkit.WebView web = webView(activity);
        String url = shadowOf(web).getLastLoadedUrl();
        if (url == null || url.equals(lastFinished)) {
            return;
        }
        lastFinished = url;
        String title = url;
        // If the fetch fails, the title stays the URL and the failure is printed, but the clients
        // are still told the page finished.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            // This takes the first title, non-greedy. '.' does not cross line breaks, so a title
            // split over lines is not found and the URL is used instead.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<title>(.*?)</title>").matcher(page);
            title = m.find() ? m.group(1) : url;
        } catch (java.io.IOException e) {
            System.out.println("page: " + e);
        }
        // These calls follow a real page load in order: started, progress 100, title, then
        // finished. The idle runs any work they post.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system web view that shows the page: the app's own, or the one inside the X5 view. */
    private static android.webkit.WebView webView(WebHostActivity activity) {
        return activity.currentView == activity.systemWebView
                ? activity.systemWebView : (android.webkit.WebView) activity.x5WebView.getView();
    }

    private static void print(WebHostActivity activity, String when) {
        System.out.println("== " + when);
        System.out.println("visible: " + visible((ViewGroup) activity.getWindow().getDecorView()));
        System.out.println("url bar: " + activity.urlInput.getText());
        if (activity.loadingLayout.getVisibility() == View.VISIBLE) {
            System.out.println("splash countdown: " + activity.titleText.getText());
        }
        View web = activity.currentView;
        // The system view's URL comes from its shadow. Otherwise the X5 view reports its own, or
        // null when there is none.
        String loaded = web == activity.systemWebView && web != null
                ? shadowOf(activity.systemWebView).getLastLoadedUrl()
                : activity.x5WebView == null ? null : activity.x5WebView.getUrl();
        System.out.println("web view: " + (web == null ? "none" : activity.getResources().getResourceEntryName(web.getId()))
                + ", loaded " + loaded);
        System.out.println("popup menu: " + (activity.popupMenu.isShowing() ? "open" : "closed"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("next activity: " + shadowOf(activity).getNextStartedActivity());
    }

    private static String visible(ViewGroup group) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Only app resource ids, whose top byte is 0x7f (for example 0x7f0a0012 >>> 24 ==
            // 0x7f), are named. NO_ID and other ids become "ptr_", which is skipped just like the
            // app's own ptr_ views.
            String name = child.getId() > 0 && child.getId() >>> 24 == 0x7f
                    ? child.getResources().getResourceEntryName(child.getId()) : "ptr_";
            if (!name.startsWith("ptr_")) {
                out.append(name).append(' ');
            }
            // A web view's children are not listed.
            if (child instanceof ViewGroup && !(child instanceof android.webkit.WebView)) {
                out.append(visible((ViewGroup) child));
            }
        }
        return out.toString();
    }

    private static String texts(View view) {
        // A TextView is printed whatever its own visibility, and an empty one prints nothing. Only
        // a hidden group hides its subtree.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "[" + text + "] ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
