package app.ui;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.HashMap;

import app.browser.DismissDialogListener;

public final class DisplayInfo {
    /** The screen width in pixels, set when the main screen starts. */
    public static int screenWidth;
    /** Display names already given to URLs. */
    public static HashMap<String, String> cache = new HashMap<>();
    /** Keywords of file-like URLs: archives and installers first, then documents and media. */
    public static String[] hostKeys = {".apk", ".zip", ".rar", ".7z", ".exe"};
    public static String[] pathKeys = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
            ".txt", ".mp3", ".mp4", ".avi", ".mkv", ".flv", ".wav", ".tar", ".gz", ".iso", ".dmg"};

    private DisplayInfo() {
    }

    public static void showMessage(Activity activity, String message) {
        // The OK button only dismisses.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DismissDialogListener(0))
                .show();
    }

    /** A file-like URL names one of the keywords. */
    public static boolean isFileUrl(String url) {
        String lower = url.toLowerCase();
        for (String key : hostKeys) {
            if (lower.contains(key)) {
                return true;
            }
        }
        for (String key : pathKeys) {
            if (lower.contains(key)) {
                return true;
            }
        }
        return false;
    }
}
