/*
 * Two-button dialog with a title and an HTML message, filled from public fields that callers set
 * before showing it. The constructor sizes the window to a dimen width, and makes it closable only
 * by its buttons. On first show onCreate builds the view from those fields and wires each button
 * to a DialogButtonListener, which calls the matching listener and dismisses. Setup errors are
 * shown in a separate alert; show skips finishing or destroyed activities and dismiss ignores its
 * own failures.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public final class MessageDialog extends Dialog {
    public android.app.Activity activity;
    public int contentWidth     = 0;
    public int contentHeight;
    public String title                   = null;
    public String messageHtml             = null;
    public String secondButtonText        = null;
    public String firstButtonText         = null;
    public DialogInterface.OnClickListener firstListener     = null;
    public DialogInterface.OnClickListener secondListener    = null;

    public MessageDialog(Activity a) {
        super(a, R.style.alertDialogTheme);
        // 300 holds only until the try block sets WRAP_CONTENT; if setup throws before that, for
        // example on the dimen lookup, width stays 0 and height 300.
        contentHeight = 300;

        try {

            activity = a;
            activity.getResources();
            final Window window = getWindow();
            contentWidth = activity.getResources().getDimensionPixelSize(R.dimen.dialog_default_width);
            contentHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = contentWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            // Together with setCancelable(false), taps outside and the back key are ignored,
            // leaving the two buttons as the only way to close.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception ex) {
            // A setup failure is reported in its own alert rather than thrown, so construction
            // still completes.
            showErrorDialog(a, ex.getLocalizedMessage());
        }
    }

    public static void showErrorDialog(Activity context, String msg) {
        // A null activity gives no alert at all.
        if(context == null)
            return;

        final AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getString(R.string.label_alert_subject));
        b.setMessage(msg);
        b.setIcon(R.drawable.l_alert);

        // The only button closes the alert; tapping outside also closes it.
        b.setPositiveButton(context.getString(R.string.label_ok), new DismissDialogListener(3));
        final AlertDialog a = b.create();
        a.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        a.setCanceledOnTouchOutside(true);
        a.show();
    }

    @Override
    public void dismiss() {
        // A failing dismiss, for example after the window has been detached, is ignored, so
        // callers such as DialogButtonListener need no guard.
        try {
            super.dismiss();
        }
        catch(Exception ex) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The fields are read only here, when the dialog is first created, so title, message,
        // button texts and listeners must be set before the first show.
        View v = View.inflate(activity, R.layout.view_message_dialog_layout,null);;
        TextView tb1 = v.findViewById(R.id.button1);
        TextView tb2 = v.findViewById(R.id.button2);
        TextView msg = v.findViewById(R.id.textMessage);
        TextView tit = v.findViewById(R.id.textTitle);
        msg.setText(android.text.Html.fromHtml(messageHtml));
        tit.setText(title);
        tb1.setOnClickListener(new DialogButtonListener(this, 0));
        tb2.setOnClickListener(new DialogButtonListener(this, 1));
        tb1.setText(firstButtonText);
        tb2.setText(secondButtonText);

        // Uses the sizes from the constructor: the dimen width and WRAP_CONTENT height, or 0 and
        // 300 after an early setup failure.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(contentWidth, contentHeight);
        addContentView(v, p);
    }

    @Override
    public void show() {
            // Showing on a finishing or destroyed activity is skipped silently; with a null
            // activity the check is skipped and the show goes ahead.
            if (activity != null) {
                if (activity.isFinishing())
                    return;
                if (activity.isDestroyed())
                    return;
            }
        super.show();
    }

    /**
     * This constructor leaves activity null, width 0 and height 300, and applies none of the
     * window sizing or cancel settings of the other one.
     */
    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }
}
