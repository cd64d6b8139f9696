package app.config;

import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's settings, read by both web view paths, with their plain defaults.
 */
public final class AppConfig {
    /** The site the app opens; it points at this machine unless set otherwise. */
    public static String homeUrl = "http://127.0.0.1:8080/";
    /** The X5 web view instead of the system one. */
    public static boolean useX5WebView = false;
    public static boolean pullToRefreshEnabled = false;
    /** Keeps the splash and agreement up instead of loading home at start. */
    public static boolean skipHomeUrl = false;
    /** Only a forced skip leaves the splash. */
    public static boolean restricted = false;
    public static boolean longPressDisabled = false;
    public static boolean cacheEnabled = true;
    public static String userAgent = "";
    public static String customScript = "";
    public static boolean pageScriptDisabled = false;
    public static boolean extraScriptEnabled = false;
    /** Comma-separated words of the links that stay in the web view; others go to the browser. */
    public static String inAppUrlKeywords = "";
    /** Empty: the status bar takes the page's colour. */
    public static String statusBarColor = "";
    public static boolean disableCustomView = false;
    public static String screenOrientation = "";
    public static boolean fullscreen = false;
    public static boolean showFullscreenMenu = false;

    private AppConfig() {
    }

    public static String mimeType(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole name becomes the extension. "photo.JPG"
        // gives "jpg".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // An extension the map does not know falls back to any type.
        return type == null ? "*/*" : type;
    }

    /** Writes the Base64 payload of a data URL to the file at path. */
    public static void writeToFile(String base64, String path) throws IOException {
        // Expects only the payload after the comma, not the whole data URL. Bad Base64 throws
        // IllegalArgumentException.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // An existing file at path is overwritten.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }
}
