package files;

import android.app.Activity;
import android.media.MediaScannerConnection;

import java.io.File;

public final class FileActions {
    private FileActions() {
    }

    /** Tells the media store about a saved file so that galleries and file apps see it. */
    public static void onSaved(Activity activity, File file) {
        // The scan runs asynchronously, with the MIME type left to the scanner and no completion
        // callback.
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
    }
}
