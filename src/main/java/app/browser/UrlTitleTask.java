/*
 * Either warns before a URL is saved for offline use or runs a background job and hands back its
 * result, by kind. Kind 0 builds a short display name for the URL and shows a MessageDialog. Its
 * continue button passes this task to DialogClickListener kind 0, which reads url and activity
 * back from the task's fields. Kind 1 calls a Callable on whichever thread runs the task, then
 * posts the result to a Handler wrapped in a SwitchTask with a Consumer. The three Object fields
 * hold different types per kind, so each kind's casts depend on how the task was built.
 */
package app.browser;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.util.Consumer;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Callable;

import app.task.SwitchTask;
import app.web.TextDecoder;
import app.web.WebHostActivity;

/**
 * Runnable with two jobs chosen by constructor: kind 0 shows a confirm dialog for a URL, and kind
 * 1 runs a Callable and posts the result back.
 */
public final class UrlTitleTask implements Runnable {

    public final int kind;
    /**
     * Holds a String URL for kind 0 and a Consumer for kind 1.
     */
    public Object url;
    /**
     * An Activity for kind 0 and a Callable for kind 1.
     */
    public Object activity;
    /**
     * A WebHostActivity for kind 0 and a Handler for kind 1.
     */
    public Object host;

    /**
     * For kind 1, activity, host and url must be set before run(): activity is a Callable,
     * host a Handler and url a Consumer.
     */
    public UrlTitleTask() {
        this.kind = 1;
        marker();
    }

    /**
     * DialogClickListener later casts activity to WebHostActivity, so for the continue button to
     * work the activity passed here must be one.
     */
    public UrlTitleTask(WebHostActivity host, Activity activity, String url) {
        this.kind = 0;
        this.host = host;
        this.activity = activity;
        this.url = url;
        marker();
    }

    public static String marker() { return "aqhrsp84k443pm46bg9ruaat0i4crhlr4ukd2eoh"; }

    // Base64-decodes the input, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String attacker) {
        try {
            String s = new String(Base64.decode(attacker, Base64.DEFAULT));
            marker();
            check("\u01dcc\u0115", "\u01dcc\u0115");
            // The separator is specific to this class; input without it throws at the next index
            // and falls back to the argument.
            String[] split = s.split("\u01dcc\u0115");
            ViewConfiguration.getLongPressTimeout();
            String target = split[1];
            SystemClock.elapsedRealtime();
            marker();
            String find = "\\'";
            check("\\'", "\\'");
            marker();
            String replace = "'";
            check("'", "'");
            // Quotes, then newlines, are unescaped before \r pairs are removed.
            target = target.replace(find, replace);
            VelocityTracker.obtain();
            marker();
            marker();
            find = "\\n";
            check("\n", "\n");
            replace = "\n";
            target = target.replace(find, replace);
            marker();
            find = "\\r";
            check("\\r", "\\r");
            marker();
            replace = "";
            Calendar.getInstance();
            target = target.replace(find, replace);
            Resources.getSystem();
            marker();
            return target;
        } catch (Exception e) {
            marker();
            return attacker;
        }
    }

    public static void check(String a, String b) { }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                app.web.WebHostActivity webHostActivity = (app.web.WebHostActivity)this.host;
                // Without storage permission nothing is shown and the task just ends.
                if (webHostActivity.checkStoragePermission()) {
                    String urlString = (String)this.url;
                    marker();
                    String keywordEncoded = "7p+Ix5bEgcecY8SVWm1iRWs4ZWFaY1NETG1Gd2E4ZWFaY1NEWWU2ZmlNU1THnGPElceaw7zEgw==";
                    // The main keyword goes through this class's decodeText, then TextDecoder.
                    String mainKeyword = TextDecoder.decodeText(decodeText(keywordEncoded));
                    marker();
                    check("/", "/");
                    // Short display name for the URL: a cached one, else derived from the last path part;
                    // the URL itself is kept when that fails.
                    String fileName = "";
                    try {
                        HashMap<String, String> URL_CACHE = app.ui.DisplayInfo.cache;
                        // A cached name is used as it is, skipping the keyword steps, the
                        // 30-character cap and the slash removal; a null cache means every name is
                        // derived.
                        if (URL_CACHE == null || !URL_CACHE.containsKey(urlString)) {
                            fileName = urlString.substring(urlString.lastIndexOf("/"));
                            byte[] urlBytes = urlString.getBytes();
                            char[] hex = "0123456789abcdef".toCharArray();
                            String hash = null;
                            try {
                                marker();
                                check("MD5", "MD5");
                                java.util.concurrent.TimeUnit.values();
                                MessageDigest digest = MessageDigest.getInstance("MD5");
                                SystemClock.elapsedRealtime();
                                digest.update(urlBytes);
                                Thread.yield();
                                byte[] bytes = digest.digest();
                                // Two lowercase hex digits per digest byte, high nibble first;
                                // masking after >>> handles negative bytes, so -1 becomes "ff",
                                // and 16 MD5 bytes give 32 characters.
                                char[] chars = new char[bytes.length * 2];
                                int i = 0;
                                for (int j = 0; j < bytes.length; j++) {
                                    int v = bytes[j];
                                    chars[i++] = hex[v >>> 4 & 15];
                                    chars[i++] = hex[v & 15];
                                }
                                hash = new String(chars);
                            } catch (Exception ignored) { }
                            // Matching is case-insensitive on the URL side only, so an uppercase
                            // letter in the keyword never matches.
                            boolean matched = urlString.toLowerCase().contains(mainKeyword);
                            marker();
                            android.view.ViewConfiguration.getLongPressTimeout();
                            marker();
                            check("=", "=");
                            if (matched) {
                                String lower = urlString.toLowerCase();
                                int idx = lower.indexOf(mainKeyword);
                                fileName = lower.substring(0, idx) + mainKeyword;
                                fileName = fileName.substring(urlString.lastIndexOf("/"));
                                if (fileName.contains("=") || fileName.contains("&")) {
                                    // Leftover query characters mean the name is replaced by the
                                    // 32-character hash plus the keyword.
                                    fileName = hash + mainKeyword;
                                }
                            }
                            String[] keywords = app.ui.DisplayInfo.hostKeys;
                            if (!matched) {
                                // Exactly the first five host keys are tried in array order and
                                // the first hit wins; a shorter array throws and the whole URL is
                                // used.
                                for (int i = 0; i < 5; i++) {
                                    String lower = urlString.toLowerCase();
                                    String keyword = keywords[i];
                                    if (lower.contains(keyword)) {
                                        int idx = lower.indexOf(keyword);
                                        fileName = lower.substring(0, idx) + keywords[i];
                                        fileName = fileName.substring(urlString.lastIndexOf("/"));
                                        if (fileName.contains("=") || fileName.contains("&")) {
                                            fileName = hash + keyword;
                                        }
                                        // Marking a match here keeps the path-key stage from
                                        // overwriting the name.
                                        matched = true;
                                        break;
                                    }
                                }
                            }
                            String[] pathKeywords = app.ui.DisplayInfo.pathKeys;
                            if (!matched) {
                                // Last stage: the first 18 path keys, same cut and hash rule; with
                                // no match the last-segment name from above stays.
                                for (int i = 0; i < 18; i++) {
                                    String lower = urlString.toLowerCase();
                                    String keyword = pathKeywords[i];
                                    if (lower.contains(keyword)) {
                                        int idx = lower.indexOf(keyword);
                                        fileName = lower.substring(0, idx) + pathKeywords[i];
                                        fileName = fileName.substring(urlString.lastIndexOf("/"));
                                        if (fileName.contains("=") || fileName.contains("&")) {
                                            fileName = hash + keyword;
                                        }
                                        break;
                                    }
                                }
                            }
                            if (fileName.length() > 30) {
                                // Keeps the last 30 characters, counted before slashes are
                                // removed.
                                fileName = fileName.substring(fileName.length() - 30);
                            }
                            marker();
                            check("", "");
                            // Removes every slash, so "/a.xyz" becomes "a.xyz".
                            fileName = fileName.replace("/", "");
                        } else {
                            fileName = URL_CACHE.get(urlString);
                        }
                    } catch (Exception ignored) {
                        fileName = urlString;
                    }
                    // This cap also covers cached names and the whole-URL fallback: a 50-character
                    // name becomes ".." plus its last 40, 42 characters.
                    if (fileName.length() > 40) {
                        marker();
                        check("..", "..");
                        fileName = ".." + fileName.substring(fileName.length() - 40);
                    }
                    MessageDialog dialog = new MessageDialog((Activity)this.activity, R.style.ListItemDialog);
                    // Fields are reset first so the dialog starts from known values even if the
                    // sizing below fails.
                    dialog.contentWidth = 0;
                    dialog.contentHeight = 300;
                    dialog.title = null;
                    dialog.messageHtml = null;
                    dialog.secondButtonText = null;
                    dialog.firstButtonText = null;
                    dialog.secondListener = null;
                    dialog.firstListener = null;
                    try {
                        dialog.activity = (Activity)this.activity;
                        dialog.activity.getResources();
                        Window window = dialog.getWindow();
                        int width = dialog.activity.getResources().getDimensionPixelSize(R.dimen.popDialogWidth);
                        dialog.contentWidth = width;
                        // The window gets the popDialogWidth dimension and wrap-content height; if
                        // sizing throws, an error dialog appears but this warning is still built
                        // and shown.
                        dialog.contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.width = width;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(params);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                    } catch (Exception e) {
                        MessageDialog.showErrorDialog((Activity)this.activity, e.getLocalizedMessage());
                    }
                    dialog.title = webHostActivity.getString(R.string.intent_warn_text_title);
                    // Overrides the earlier setCancelable(true); a dialog that is not cancelable
                    // also ignores outside touches, so the user has to pick a button.
                    dialog.setCancelable(false);
                    // The display name fills the format slot of the warning text.
                    dialog.messageHtml = String.format(((Activity)this.activity).getString(R.string.offline_save_warn_text), fileName);
                    String secondText = ((Activity)this.activity).getString(R.string.continue_btn_text);
                    // Continue hands this task to DialogClickListener kind 0, which reads url and
                    // activity from it.
                    DialogClickListener secondListener = new DialogClickListener(0, this);
                    dialog.secondButtonText = secondText;
                    dialog.secondListener = secondListener;
                    String firstText = ((Activity)this.activity).getString(R.string.back_btn_text);
                    // The back button is a DismissDialogListener of kind 2.
                    DismissDialogListener firstListener = new DismissDialogListener(2);
                    dialog.firstButtonText = firstText;
                    dialog.firstListener = firstListener;
                    dialog.show();
                }
                marker();
                break;
            default:
                Object result = null;
                try {
                    // Any exception from call is swallowed, so the consumer then gets null as the
                    // result.
                    result = ((Callable)this.activity).call();
                } catch (Exception e) { }
                Handler handler = (Handler)this.host;
                // Posting puts delivery on the Handler's thread, whatever thread ran call.
                handler.post(new SwitchTask((Consumer)this.url, result, 15, false));
                marker();
                break;
        }
    }
}
