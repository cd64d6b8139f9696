package app.browser;

import android.view.View;

import app.task.ResultCallback;
import app.ui.AppUtils;
import app.web.WebHostActivity;
import app.widget.TaskRunnable;

/**
 * Kind 0 is the download bar's start: it downloads the url off the UI thread and hides the bar
 * when the transfer ends, whether it was saved, failed or stopped.
 */
public final class ViewActionListener implements View.OnClickListener {
    public final WebHostActivity activity;
    public final String url;
    public final int kind;

    public ViewActionListener(WebHostActivity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The buttons change before the download starts. The download blocks, so it runs on the
        // shared executor.
        activity.homeButton.setEnabled(false);
        activity.refreshButton.setEnabled(true);
        AppUtils.getExecutor().execute(() -> {
            activity.downloadFile(activity.selfRef, url);
            // Posted whatever downloadFile returned, so the follow-up runs after a save, a failure
            // or a stop alike.
            activity.handler.post(new TaskRunnable(7, new ResultCallback(kind, this)));
        });
    }
}
