package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import app.web.WebHostActivity;
import app.web.host.R;
import app.webview.DialogClickListener;

/**
 * Long press in the X5 web view: on a link or an image, a dialog that offers to download it or to
 * open it in the browser.
 */
public final class WebLongClickListener extends HostHolder implements View.OnLongClickListener {
    public final WebView webView;

    public WebLongClickListener(WebHostActivity host, WebView webView) {
        super(host);
        this.webView = webView;
    }

    @Override
    public boolean onLongClick(View view) {
        WebView.HitTestResult result = webView.getHitTestResult();
        // With no hit, or a hit without extra text, the press is left unconsumed.
        String url = result == null ? null : result.getExtra();
        if (url == null) {
            return false;
        }
        new AlertDialog.Builder(host)
                .setTitle(url)
                .setPositiveButton(R.string.download, new DialogClickListener(this, url, 1))
                .setNeutralButton(R.string.open_in_browser, new DialogClickListener(host, url, 2))
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }
}
