/*
 * Bundles one deferred action as an integer kind plus two untyped objects, target and payload, so
 * it can be posted to a handler or executor and carried out later by run(). run() casts both
 * objects to the types its kind expects and does one thing: post a queued event, load a URL, start
 * a download, answer a web permission request, announce a saved file, show a toast, report
 * permission states, update lifecycle tracking, make a reflective stop call, dispatch to a timer
 * list, finish a work item or deliver a typeface. Any kind from 15 upward, or below zero, hands
 * target to a Consumer. The static decodeString helper unescapes Base64 payloads and feeds
 * TextDecoder for the strings run() needs.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Consumer;

import app.alert.AlertParams;
import app.browser.DownloadStarter;
import app.browser.DialogClickListener;
import app.browser.DismissDialogListener;
import app.compat.ActivityStopper;
import app.compat.LifecycleWatcher;
import app.dialog.AlertBuilder;
import queue.RequestQueue;
import app.text.TypefaceTarget;
import timer.TimerController;
import app.ui.AppUtils;
import app.ui.PendingEventQueue;
import app.web.TextDecoder;
import app.web.WebHostActivity;
import app.web.host.R;
import app.webview.AppWebChromeClient;
import app.webview.WebChromeClientImpl;
import app.widget.TaskRunnable;
import app.work.ItemListener;
import app.work.ItemWatcher;
import app.work.WorkItem;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Holds no mutable state; the three final fields fully determine what run() does, so one instance
 * can be run more than once, and case 2 and 3 pass the same instance into their retry tasks.
 */
public final class SwitchTask
   implements Runnable
{
    /**
     * Picks the branch in run(): 0 to 14 are explicit cases, every other value reaches the
     * Consumer default.
     */
    public final int kind;
    /**
     * Type depends on kind, e.g. EventBus for 0, WebHostActivity for 1, File for 6, Activity for
     * 8.
     */
    public final Object target;
    /**
     * Type also depends on kind; a payload whose type does not match the kind fails with
     * ClassCastException inside run(), not at construction.
     */
    public final Object payload;

    public static String marker()
    {
        return "xl4bbthmbftmv4a";
    }

    /**
     * Builds a kind 0 task that owns a fresh PendingEventQueue; each run() polls one event from it
     * and posts it to the bus.
     */
    public SwitchTask(EventBus eventBus)
    {
        kind = 0;
        target = eventBus;
        payload = new PendingEventQueue(9, false);
        marker();
    }

    /**
     * General constructor; the caller is responsible for matching target and payload types to the
     * chosen kind.
     */
    public SwitchTask(Object target, int kind, Object payload)
    {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        marker();
    }

    /**
     * Stores the same three fields as the constructor above, but takes payload before target, so
     * swapping arguments between the two forms changes which object each case casts.
     */
    public SwitchTask(Object payload, Object target, int kind, boolean unused)
    {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        marker();
    }

    // Takes the part after the separator of a Base64 payload and unescapes it; returns the input if that fails.
    public static String decodeString(String encoded) {
        String t;
        try {
            Executors.defaultThreadFactory();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch below turns into returning the input unchanged.
            byte[] bytes = Base64.decode(encoded, 0);
            Thread.yield();
            String decoded = new String(bytes);
            marker();
            noOp("\ue7c8e\u0107", "\ue7c8e\u0107");
            String[] parts = decoded.split("\ue7c8e\u0107");
            Resources.getSystem();
            // Keeps only the second segment; input without the separator throws
            // ArrayIndexOutOfBoundsException here, so the original string is returned.
            t = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Parcel.obtain();
        marker();
        noOp("\\'", "\\'");
        marker();
        ViewConfiguration.getLongPressTimeout();
        // Unescapes in a fixed order: escaped quotes, then escaped newlines, then escaped carriage
        // returns are dropped; for example the segment it\'s\r becomes it's.
        t = t.replace("\\'", "'");
        marker();
        noOp("\\n", "\\n");
        marker();
        Calendar.getInstance();
        t = t.replace("\\n", "\n");
        System.currentTimeMillis();
        marker();
        TimeUnit.values();
        marker();
        Parcel.obtain();
        t = t.replace("\\r", "");
        System.currentTimeMillis();
        marker();
        return t;
    }

    public static void noOp(String a, String b) {}

    @Override
    public final void run()
    {
        switch (this.kind) {
            
            case 0: {
                // Takes one event per run, so each queued event needs its own run() call.
                BusEvent event = ((PendingEventQueue) payload).poll();
                // An empty queue is treated as a broken sequence of calls and fails loudly instead
                // of returning quietly.
                if (event == null) {
                    marker();
                    noOp("ZMeaxIPun4hlxIdZV0xFaGNlYVpjU0RUbThnY0dWdVpHbHVaeUJ3YjNOMElHRjJZV2xzWVdKc1pjZWFaY1NEeDVUSG5NU0bun4hlxIfHmsWrxIU=", "ZMeaxIPun4hlxIdZV0xFaGNlYVpjU0RUbThnY0dWdVpHbHVaeUJ3YjNOMElHRjJZV2xzWVdKc1pjZWFaY1NEeDVUSG5NU0bun4hlxIfHmsWrxIU=");
                    String message = TextDecoder.decodeText(decodeString(""));
                    throw new IllegalStateException(message);
                }
                ((EventBus) target).post(event);
                marker();
                break;
            }
            case 1: {
                WebHostActivity webHostActivity = (WebHostActivity) target;
                webHostActivity.loadUrl((String) payload);
                marker();
                break;
            }
            case 2: {
                ResultCallback listener = (ResultCallback) target;
                WebHostActivity activity = (WebHostActivity) listener.owner;
                // When downloadFile reports false, a TaskRunnable of kind 10 wrapping this task is
                // posted to the activity's handler rather than retrying inline.
                if (!activity.downloadFile(activity.selfRef, (String) payload)) {
                    activity.handler.post(new TaskRunnable(10, this));
                }
                marker();
                break;
            }
            case 3: {
                DownloadStarter listener = (DownloadStarter) target;
                WebHostActivity activity = listener.owner;
                // Same flow as case 2, but the owner comes from a DownloadStarter and the
                // follow-up task uses kind 11.
                if (!activity.downloadFile(activity.selfRef, (String) payload)) {
                    activity.handler.post(new TaskRunnable(11, this));
                }
                marker();
                break;
            }
            case 4: {
                // Handles a WebView permission request: each requested resource string is matched
                // against fixed names to choose the Android permission the app must hold first.
                PermissionRequest request = (PermissionRequest) payload;
                String[] resources = request.getResources();
                AppWebChromeClient chromeClient = (AppWebChromeClient) target;
                int len = resources.length;
                marker();
                noOp("", "");
                String neededPermission = "";
                int idx = 0;
                // A later resource overwrites the choice made by an earlier one, and inside one
                // pass the second test overrides the first, so the last match wins; an empty
                // resources array leaves neededPermission empty and grants at once.
                for (; idx < len; ++idx) {
                    String s = resources[idx];
                    marker();
                    noOp("w7lhxIvun4hlxId4YXZIbHNTTng1cGx4SU5CVlVSSlQxOURRVkJVVlZKRng1cGx4SVB1bjRqRnE4U07un4hlxIdiYcSN", "w7lhxIvun4hlxId4YXZIbHNTTng1cGx4SU5CVlVSSlQxOURRVkJVVlZKRng1cGx4SVB1bjRqRnE4U07un4hlxIdiYcSN");
                    if (!s.contains(TextDecoder.decodeText(decodeString("")))) {
                        marker();
                        noOp("x5xixI3un4hlxIdZY2VVeEkvSG1tWEVnMDFKUkVsZlUxbFRSVmpIbW1YRWc4ZVdaY1NQ7p+IZcSHw7zDucSP", "x5xixI3un4hlxIdZY2VVeEkvSG1tWEVnMDFKUkVsZlUxbFRSVmpIbW1YRWc4ZVdaY1NQ7p+IZcSHw7zDucSP");
                        if (s.contains(TextDecoder.decodeText(decodeString("")))) {
                            marker();
                            neededPermission = TextDecoder.decodeText(decodeString(""));
                        }
                    } else {
                        marker();
                        neededPermission = TextDecoder.decodeText(decodeString(""));
                    }
                    marker();
                    ViewConfiguration.getLongPressTimeout();
                    if (!s.contains(TextDecoder.decodeText(decodeString("")))) {
                        marker();
                        noOp("YmHEk+6fiGXEh3c3bkZxOFNWeDVwbHhJTldTVVJGVDE5RFFWQlVWVkpGeDVwbHhJTmt4NXJFZ1E9Pe6fiGXEh8O6x5rElQ==", "YmHEk+6fiGXEh3c3bkZxOFNWeDVwbHhJTldTVVJGVDE5RFFWQlVWVkpGeDVwbHhJTmt4NXJFZ1E9Pe6fiGXEh8O6x5rElQ==");
                        // The continue skips the assignment below only when neither of the two
                        // names tested here appears in the resource.
                        if (!s.contains(TextDecoder.decodeText(decodeString("")))) continue;
                    }
                    marker();
                    noOp("xatkxIHun4hlxId3N3BqeElQSG1tWEVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVEUVUxRlVrSEhtbVhFZzhlWVlzU0Tun4hlxIfDusO8xIM=", "xatkxIHun4hlxId3N3BqeElQSG1tWEVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVEUVUxRlVrSEhtbVhFZzhlWVlzU0Tun4hlxIfDusO8xIM=");
                    neededPermission = TextDecoder.decodeText(decodeString(""));
                }
                // The page gets the resources once the app holds the permission they need.
                if (!"".equals(neededPermission)) {
                    // Passes the request in a ResultCallback of kind 18 so that callback can
                    // settle the request after the permission answer arrives.
                    AppUtils.requestPermissionsAsync(chromeClient.controller.webView, new ResultCallback(18, request), neededPermission);
                } else {
                    request.grant(request.getResources());
                }
                marker();
                break;
            }
            case 5: {
                // Same matching as case 4, applied to the alternative web engine's
                // PermissionRequest type; its callback uses kind 19.
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) payload;
                String[] resources = request.getResources();
                WebChromeClientImpl chromeClient = (WebChromeClientImpl) target;
                int len = resources.length;
                marker();
                String neededPermission = "";
                int idx = 0;
                // The last matching resource decides neededPermission, exactly as in case 4.
                for (; idx < len; ++idx) {
                    String s = resources[idx];
                    marker();
                    Collections.emptyList();
                    if (!s.contains(TextDecoder.decodeText(decodeString("")))) {
                        marker();
                        noOp("7p+Ix5rEge6fiGXEh3g1cGp4SVBIbW1YRWcwMUpSRWxmVTFsVFJWakhtbVhFZzJOaXhJTT3un4hlxIfHmseaxIM=", "7p+Ix5rEge6fiGXEh3g1cGp4SVBIbW1YRWcwMUpSRWxmVTFsVFJWakhtbVhFZzJOaXhJTT3un4hlxIfHmseaxIM=");
                        if (s.contains(TextDecoder.decodeText(decodeString("")))) {
                            marker();
                            noOp("x5bHlMSD7p+IZcSHWThXcnhJWEhtbVhFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVTlBVa1JmUVZWRVNVL0htbVhFZzhPNng1ckVoUT097p+IZcSHx5TDucSF", "x5bHlMSD7p+IZcSHWThXcnhJWEhtbVhFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVTlBVa1JmUVZWRVNVL0htbVhFZzhPNng1ckVoUT097p+IZcSHx5TDucSF");
                            neededPermission = TextDecoder.decodeText(decodeString(""));
                        }
                    } else {
                        marker();
                        noOp("x5bHlMSD7p+IZcSHWThXcnhJWEhtbVhFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVTlBVa1JmUVZWRVNVL0htbVhFZzhPNng1ckVoUT097p+IZcSHx5TDucSF", "x5bHlMSD7p+IZcSHWThXcnhJWEhtbVhFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVTlBVa1JmUVZWRVNVL0htbVhFZzhPNng1ckVoUT097p+IZcSHx5TDucSF");
                        neededPermission = TextDecoder.decodeText(decodeString(""));
                    }
                    marker();
                    if (!s.contains(TextDecoder.decodeText(decodeString("")))) {
                        marker();
                        noOp("xatjxIfun4hlxId4NVJoeEluSG1tWEVnMVpKUkVWUFgwTkJVRlJWVWtYSG1tWEVnOGVXdzduRWlRPT3un4hlxIfHmGHEiQ==", "xatjxIfun4hlxId4NVJoeEluSG1tWEVnMVpKUkVWUFgwTkJVRlJWVWtYSG1tWEVnOGVXdzduRWlRPT3un4hlxIfHmGHEiQ==");
                        if (!s.contains(TextDecoder.decodeText(decodeString("")))) continue;
                    }
                    marker();
                    Runtime.getRuntime();
                    neededPermission = TextDecoder.decodeText(decodeString(""));
                }
                if (!"".equals(neededPermission)) {
                    // Grants nothing here; the ResultCallback of kind 19 receives the original
                    // request to finish it later.
                    AppUtils.requestPermissionsAsync(chromeClient.controller.webView, new ResultCallback(19, request), neededPermission);
                } else {
                    request.grant(request.getResources());
                }
                marker();
                break;
            }
            case 6: {
                File file = (File) target;
                // Parses a bare absolute path, so the Uri has no scheme; the broadcast receivers
                // get just the path.
                Uri filePath = Uri.parse(file.getAbsolutePath());
                marker();
                Thread.currentThread();
                String action = TextDecoder.decodeText(decodeString(""));
                Intent intent = new Intent(action, filePath);
                Context context = (Context) payload;
                // The broadcast goes out before the dialog is built, so it is sent even if the
                // dialog later fails to show.
                context.sendBroadcast(intent);
                AlertBuilder builder = new AlertBuilder(context);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.download_title);
                // download_saved is expected to contain one format placeholder, filled with the
                // File's toString, which is its path.
                params.message = String.format(context.getString(R.string.download_saved), file);
                DismissDialogListener listener = new DismissDialogListener(5);
                params.secondaryText = params.context.getText(R.string.cancel);
                params.secondaryListener = listener;
                // The OK button gets this task so its listener can reach the file and context
                // stored here.
                DialogClickListener clickListener = new DialogClickListener(1, this);
                params.primaryText = params.context.getText(R.string.ok);
                params.primaryListener = clickListener;
                Dialog dialog = builder.create();
                // Non-cancelable, so back presses and outside taps do not close it; the user must
                // press OK or Cancel.
                dialog.setCancelable(false);
                dialog.show();
                marker();
                break;
            }
            case 7: {
                // Unlike most cases, the text sits in target and the Context in payload.
                Toast.makeText((Context) payload, (String) target, Toast.LENGTH_LONG).show();
                marker();
                break;
            }
            case 8: {
                String[] permissions = (String[]) payload;
                // Answers a permission request from current state without prompting: each entry is
                // PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1); for two permissions with only
                // the first held, the result is {0, -1}.
                int[] grantResults = new int[permissions.length];
                Activity activity = (Activity) target;
                PackageManager pkgManager = activity.getPackageManager();
                String pkgName = activity.getPackageName();
                int len = permissions.length;
                int idx = 0;
                for (; idx < len; ++idx) {
                    grantResults[idx] = pkgManager.checkPermission(permissions[idx], pkgName);
                }
                ((ActivityCompat.OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(1, permissions, grantResults);
                marker();
                break;
            }
            case 9: {
                LifecycleWatcher callback = (LifecycleWatcher) payload;
                // Records target as the watcher's current object; a null target clears it.
                callback.current = target;
                marker();
                break;
            }
            case 10: {
                Application application = (Application) payload;
                LifecycleWatcher callback = (LifecycleWatcher) target;
                System.currentTimeMillis();
                // Stops lifecycle callbacks to this watcher from the given Application.
                application.unregisterActivityLifecycleCallbacks(callback);
                marker();
                break;
            }
            case 11: {
                // Invokes the stop method reflectively; the three-argument form is preferred when present.
                try {
                    // stopMethod is preferred; fallbackStopMethod is used only when it is null.
                    Method method = ActivityStopper.stopMethod;
                    Object token = target;
                    Object receiver = payload;
                    if (method != null) {
                        Object[] arguments = new Object[3];
                        arguments[0] = token;
                        // Both forms pass the token first and false second; the three-argument
                        // form adds a string from TextDecoder.
                        arguments[1] = Boolean.FALSE;
                        marker();
                        noOp("x5pjxInun4hlxId4NWhpeEl2SG1tWEVnMEZ3Y0VOdmJYQmhkQ0J5WldOeVpXRjBhVzl1eDVwbHhJUEhtR0xFaXc9Pe6fiGXEh8Wrw7rEiw==", "x5pjxInun4hlxId4NWhpeEl2SG1tWEVnMEZ3Y0VOdmJYQmhkQ0J5WldOeVpXRjBhVzl1eDVwbHhJUEhtR0xFaXc9Pe6fiGXEh8Wrw7rEiw==");
                        arguments[2] = TextDecoder.decodeText(decodeString(""));
                        Locale.getDefault();
                        method.invoke(receiver, arguments);
                    } else {
                        Method fallback = ActivityStopper.fallbackStopMethod;
                        Object[] arguments = new Object[]{token, Boolean.FALSE};
                        Resources.getSystem();
                        fallback.invoke(receiver, arguments);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with the decoded prefix
                    // is rethrown; subclasses such as NullPointerException and other messages fall
                    // out of this catch without any log.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String errMsg = e.getMessage();
                        marker();
                        noOp("xavHmsSP7p+IZcSHdzd4bXhKSEhtbVhFZzFWdVlXSnNaU0IwYnlCemRHOXd4NXBseElQRnEyVEVrUT097p+IZcSHx5rDucSR", "xavHmsSP7p+IZcSHdzd4bXhKSEhtbVhFZzFWdVlXSnNaU0IwYnlCemRHOXd4NXBseElQRnEyVEVrUT097p+IZcSHx5rDucSR");
                        String prefix = TextDecoder.decodeText(decodeString(""));
                        if (errMsg.startsWith(prefix)) throw e;
                    }
                } catch (Throwable e) {
                    marker();
                    noOp("w7nHmsSL7p+IZcSHdzdsbHhJM0htbVhFZzBGamRHbDJhWFI1VW1WamNtVmhkRzl5eDVwbHhJTmx3N25FalE9Pe6fiGXEh2ZkxI0=", "w7nHmsSL7p+IZcSHdzdsbHhJM0htbVhFZzBGamRHbDJhWFI1VW1WamNtVmhkRzl5eDVwbHhJTmx3N25FalE9Pe6fiGXEh2ZkxI0=");
                    String errTag = TextDecoder.decodeText(decodeString(""));
                    marker();
                    noOp("w7rDucSN7p+IZcSHWmNPNXhJL0htbVhFZzBWNFkyVndkR2x2YmlCM2FHbHNaU0JwYm5admEybHVaeUJ3WlhKbWIzSnRVM1J2Y0VGamRHbDJhWFI1eDVwbHhJTmxaTVNQ7p+IZcSHYmHEjw==", "w7rDucSN7p+IZcSHWmNPNXhJL0htbVhFZzBWNFkyVndkR2x2YmlCM2FHbHNaU0JwYm5admEybHVaeUJ3WlhKbWIzSnRVM1J2Y0VGamRHbDJhWFI1eDVwbHhJTmxaTVNQ7p+IZcSHYmHEjw==");
                    String errMsg = TextDecoder.decodeText(decodeString(""));
                    Log.e(errTag, errMsg, e);
                }
                marker();
                break;
            }
            case 12: {
                TimerController ctrl = (TimerController) target;
                kotlinx.coroutines.scheduling.h_2 item = (kotlinx.coroutines.scheduling.h_2) payload;
                marker();
                noOp("x5zun4jEh+6fiGXEh3c3cGx4SW5IbW1YRWcyVjJaVzUwTG5ObGNuWnBZMlV1WTI5dWJtVmpkQzVqYUdGdVoyVmt4NXBseElQSGxtVEVpUT097p+IZcSH7p+IYsSJ", "x5zun4jEh+6fiGXEh3c3cGx4SW5IbW1YRWcyVjJaVzUwTG5ObGNuWnBZMlV1WTI5dWJtVmpkQzVqYUdGdVoyVmt4NXBseElQSGxtVEVpUT097p+IZcSH7p+IYsSJ");
                String mapKey = TextDecoder.decodeText(decodeString(""));
                // A missing key leaves cachedList null, and the item is then dropped without
                // dispatch.
                LinkedList cachedList = ctrl.listsByKey.get(mapKey);
                if (cachedList == null) {
                    // Re-check under a lock on the interned key.
                    synchronized (mapKey.intern()) {
                        cachedList = ctrl.listsByKey.get(mapKey);
                    }
                }
                if (cachedList != null) {
                    TimerController.dispatch(cachedList, item);
                }
                marker();
                break;
            }
            case 13: {
                ItemWatcher watcher = (ItemWatcher) target;
                ItemListener callback = (ItemListener) watcher.owner.listener;
                WorkItem item = (WorkItem) payload;
                // The callback runs before the id is cleared, so while it runs the item still
                // counts as pending.
                callback.handle(item);
                // Boxing the id makes this remove-by-value; on a List, a bare int would pick
                // remove(int index) and drop whichever element sits at that position.
                watcher.pending.remove(Integer.valueOf(item.id));
                marker();
                break;
            }
            case 14: {
                // The queue's callback may be null, in which case the typeface is not delivered.
                TypefaceTarget waitingReq = (TypefaceTarget) ((RequestQueue) payload).callback;
                if (waitingReq != null) {
                    waitingReq.apply((Typeface) target);
                }
                marker();
                break;
            }
            default: {
                ((Consumer) payload).accept(target);
                marker();
            }
        }
  }
}
