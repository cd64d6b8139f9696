package app.browser;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.web.WebHostActivity;

public final class EnterKeyListener implements View.OnKeyListener {

    public final WebHostActivity host;

    public static String getTag() {
        return "gu4ys34wtrcg42ce53mkaq52k3x0g995w3ii5abz4qyyrum4h";
    }

    public static void verify(String first, String second) {
    }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeScript(String encoded) {
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            String raw = new String(decoded);
            String[] parts = raw.split("acĕ");
            String body = parts[1];
            body = body.replace("\\'", "'");
            body = body.replace("\\n", "\n");
            body = body.replace("\\r", "");
            return body;
        } catch (Exception e) {
            getTag();
            return encoded;
        }
    }

    public EnterKeyListener(WebHostActivity host) {
        this.host = host;
        getTag();
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.host.loadUrl(this.host.urlInput.getText().toString());
            return false;
        }
        return false;
    }
}
