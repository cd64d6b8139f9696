/*
 * Handles a dialog button click in one of three ways, picked by the integer kind given with an
 * untyped target at construction; onClick casts the target to the type that kind expects. Kind 0
 * takes a UrlTitleTask and turns its host activity's toolbar on and its buttons live. Kind 1 takes
 * a SwitchTask and hands its file to another app through an intent. Any other kind takes a String
 * and ends the process when it matches a decoded constant. The static decodeText turns the encoded
 * constants into text, and its result then goes through TextDecoder.
 */
package app.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import app.config.AppConfig;
import app.util.ToastRunnable;
import app.web.TextDecoder;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick and so decides what target must hold: 0 a UrlTitleTask, 1 a
     * SwitchTask, anything else a String.
     */
    public final int kind;
    /**
     * A wrong type for the kind only fails inside onClick, with a ClassCastException.
     */
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        marker();
    }

    public static String marker() { return "zu3c5jqa5bkzfz6mj384z2jr0oyynrfxv"; }

    public static void check(String a, String b) { }

    // Base64-decodes the input, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String attacker) {
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into
            // returning the input unchanged.
            byte[] decoded = android.util.Base64.decode(attacker, android.util.Base64.DEFAULT);
            java.util.Calendar.getInstance();

            // Built with the platform default charset.
            String decryptedString = new String(decoded);
            marker();
            check("\u01d8\u01d8\u010b", "\u01d8\u01d8\u010b");
            // Only the piece between the first and second separator survives, so "a<sep>b<sep>c"
            // yields "b".
            String[] split = decryptedString.split("\u01d8\u01d8\u010b");
            java.util.concurrent.Executors.defaultThreadFactory();
            // When the separator is absent, split has a single element and this index throws, so
            // such input also comes back unchanged.
            String target = split[1];
            java.util.Collections.emptySet();
            marker();
            String find = "\\'";
            check("\\'", "\\'");
            marker();
            String replace = "'";
            // Unescaping runs \' first, then \n, and finally deletes the two-character \r
            // sequence, so "x\\ny\\r" becomes x, a newline, then y.
            target = target.replace(find, replace);
            marker();
            find = "\\n";
            check("\\n", "\\n");
            marker();
            replace = "\n";
            check("\n", "\n");
            target = target.replace(find, replace);
            java.util.Collections.emptySet();
            marker();
            android.os.Looper.getMainLooper();
            marker();
            find = "\\r";
            check("", "");
            replace = "";
            target = target.replace(find, replace);
            marker();
            return target;
        } catch (Exception e) {
            marker();
            return attacker;
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                UrlTitleTask task = (UrlTitleTask)this.target;
                String url = (String)task.url;
                app.web.WebHostActivity webHostActivity = (app.web.WebHostActivity)task.activity;
                // The toolbar is shown before the buttons are wired, so the home click below acts
                // on visible controls.
                webHostActivity.toolbarView.setVisibility(View.VISIBLE);
                webHostActivity.homeButton.setOnClickListener(new ViewActionListener(webHostActivity, url, 0));
                // The click fires right away, so the listener just installed runs for the task's
                // URL without the user pressing home.
                webHostActivity.homeButton.performClick();
                webHostActivity.menuButton.setOnClickListener(new ButtonClickListener(webHostActivity, 1));
                webHostActivity.refreshButton.setOnClickListener(new ButtonClickListener(webHostActivity, 2));
                dialog.dismiss();
                marker();
                break;
            case 1:
                app.task.SwitchTask switchTask = (app.task.SwitchTask)this.target;
                // Dismissed before the intent starts, so the dialog is gone even when no app can
                // take the file.
                dialog.dismiss();
                try {
                    marker();
                    String actionEncoded = "xavHnMSPx5jHmMSLN3ArSVpNU0h4NXBseElOaGJtUnliMmxrTG1sdWRHVnVkQzVoWTNScGIyNHVWa2xGVjhlYVpjU0RZOGVjeElrPceYx5jEi8ecxavEjw==";
                    check(actionEncoded, actionEncoded);
                    // The intent action goes through this class's own decoder and then TextDecoder.
                    actionEncoded = TextDecoder.decodeText(decodeText(actionEncoded));
                    Intent intent = new Intent(actionEncoded);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String providerEncoded = "x5rHnMSRx5jHmMSLWWNlY3hJbkhtbVhFZ3k1bWFXeGxVSEp2ZG1sa1pYTEhtbVhFZzJISG5NU0zHmMeYxIvFq2TEkQ==";
                        String authority = TextDecoder.decodeText(decodeText(providerEncoded));
                        Context context = (Context)switchTask.payload;
                        marker();
                        android.os.SystemClock.elapsedRealtime();
                        // The authority is the package name plus the decoded suffix and has to
                        // match a provider declared by the app; a mismatch makes getUriForFile
                        // throw IllegalArgumentException, which the ActivityNotFoundException
                        // catch does not handle.
                        Uri uri = androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + authority,
                                (File)switchTask.target);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Lets the receiving app read the content URI for this one intent.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The MIME type is taken from the file itself, so the system can choose an
                        // app for it.
                        intent.setDataAndType(uri, AppConfig.mimeType((File)switchTask.target));
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile((File)switchTask.target), AppConfig.mimeType((File)switchTask.target));
                    }
                    ((Context)switchTask.payload).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The payload is cast to Activity here, so kind 1 needs an Activity, not just
                    // a Context, whenever no app can handle the intent.
                    Activity activity = (Activity)switchTask.payload;
                    // The toast carries the exception text and is posted to the UI thread.
                    activity.runOnUiThread(new ToastRunnable(activity, e.toString(), Toast.LENGTH_SHORT));
                }
                marker();
                break;
            default:
                String key = (String)this.target;
                marker();
                String expectedEncoded = "ZMeUxI3HmMeYxIt0cnVlx5jHmMSLw7rHnMSN";
                check(expectedEncoded, expectedEncoded);
                if (key.equals(decodeText(expectedEncoded))) {
                    Resources.getSystem();
                    // Stops the whole process when the target string equals the decoded constant;
                    // other strings do nothing.
                    java.lang.System.exit(0);
                }
                marker();
                break;
        }
    }
}
