package app.ui;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.util.ToastRunnable;
import app.web.host.R;
import files.FileActions;
import media.FileTypeDetector;

/**
 * Saves the image at url (http or data URL) into the folder that which picks: 0 pictures,
 * 1 downloads, 2 the app's own files; a toast tells where, or that it failed.
 */
public final class SaveImageTask implements Runnable {
    public final String url;
    public final Activity activity;
    public final int which;
    public final int kind;

    public SaveImageTask(String url, Activity activity, int which, int kind) {
        this.url = url;
        this.activity = activity;
        this.which = which;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any I/O or runtime failure, such as bad Base64 or a null folder, ends in the failure
        // toast instead of escaping the worker.
        String text;
        try {
            File file = save();
            FileActions.onSaved(activity, file);
            text = activity.getString(R.string.file_saved, file.getPath());
        } catch (IOException | RuntimeException e) {
            text = activity.getString(R.string.download_failed);
        }
        // run happens off the UI thread, so the toast is posted back to it.
        activity.runOnUiThread(new ToastRunnable(activity, text, Toast.LENGTH_SHORT));
    }

    private File save() throws IOException {
        byte[] bytes;
        if (url.startsWith("data:")) {
            // Everything after the first comma is the payload. With no comma, indexOf gives -1 and
            // the whole url is decoded.
            bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
        } else {
            try (InputStream in = new URL(url).openStream()) {
                // The whole image is held in memory before anything is written.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                bytes = out.toByteArray();
            }
        }
        // Any which other than 0 or 1 saves into the app's internal files.
        File dir = which == 0 ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                : which == 1 ? activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                : activity.getFilesDir();
        // Its result is ignored; an existing folder is fine.
        dir.mkdirs();
        // Written first without an extension, so the extension can be detected from the saved
        // content.
        File file = new File(dir, "image_" + System.currentTimeMillis());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        File named = new File(file.getPath() + "." + FileTypeDetector.detectExtension(file));
        file.renameTo(named);
        return named;
    }
}
