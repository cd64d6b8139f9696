package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import app.web.host.R;
import app.webview.DialogClickListener;

/**
 * Long press in the system web view: on an image, a list whose first three entries save it into
 * the folder they name (SaveImageTask), the last one closes.
 */
public final class WebImageLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    public WebImageLongClickListener(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean onLongClick(View view) {
        WebView.HitTestResult result = webView.getHitTestResult();
        // Only images, plain or inside a link. Anything else returns false, so the press is not
        // consumed.
        if (result == null || (result.getType() != WebView.HitTestResult.IMAGE_TYPE
                && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            return false;
        }
        // The order matters: positions 0, 1 and 2 pick the folder in SaveImageTask, and the fourth
        // entry closes.
        String[] items = {activity.getString(R.string.save_to_pictures), activity.getString(R.string.save_to_downloads),
                activity.getString(R.string.save_to_app), activity.getString(R.string.cancel)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.save_image)
                .setItems(items, new DialogClickListener(this, 3, result))
                .show();
        // Consumed, so no other long-press handling runs for this press.
        return true;
    }
}
