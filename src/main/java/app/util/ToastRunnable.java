package app.util;

import android.app.Activity;
import android.widget.Toast;

/** Shows a toast; posted to the UI thread. */
public final class ToastRunnable implements Runnable {
    public final Activity activity;
    public final String text;
    public final int duration;

    public ToastRunnable(Activity activity, String text, int duration) {
        this.activity = activity;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Must run on the UI thread; SaveImageTask posts it with runOnUiThread.
        Toast.makeText(activity, text, duration).show();
    }
}
