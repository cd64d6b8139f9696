// Stand-in for an outside download engine's utilities (stubs/): only the members TaskRunnable.startTask uses.
package base;

import android.util.Log;

import java.io.File;

public final class DownloadUtils {
    public static void warn(Object who, String message, Object... args) {
        Log.w(who.getClass().getSimpleName(), String.format(message, args));
    }

    // Whether the target file exists; the two flags are not needed here.
    public static boolean isDownloaded(int id, String path, boolean flagA, boolean flagB) {
        return path != null && new File(path).exists();
    }
}
