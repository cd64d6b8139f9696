/*
 * Bundles many unrelated deferred jobs into one Runnable, where the type code picks the job that
 * run performs on its target. The jobs are: ending a pull-to-refresh, stepping a list auto-scroll,
 * waiting out delay tasks, lifecycle and UI updates, decoding a QR code from an image file,
 * flushing, and starting a download request. Each branch casts target to the class it expects, so
 * a type code given the wrong target fails with ClassCastException. unwrap turns the encoded
 * strings into text before TextDecoder gets them. Calls to signature and noOp have no effect on
 * any result.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ListViewCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.w_2;

import app.browser.DownloadStarter;
import app.browser.PageReloader;
import app.browser.ViewActionListener;

import app.task.ResultCallback;
import app.task.SwitchTask;

import app.ui.AppUtils;

import app.web.TextDecoder;
import app.web.WebHostActivity;
import app.camera.activity.CameraActivity;
import app.web.host.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import base.ActivityHolder;
import base.DownloadUtils;

import download.ConnectionHandler;
import download.ConnectionHandlers;
import download.Dispatchers;
import download.Flusher;
import download.Request;
import download.RequestTask;
import download.ServiceProxies;
import download.ServiceProxy;

import drawable.AnimatedDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import luminance.BitmapLuminanceSource;

import message.ErrorResult;

import popup.Badge;
import popup.PopupHelper;

import queue.RequestQueue;

import scheduler.DelayTask;
import scheduler.Dispatcher;

import scroll.FlingState;
import scroll.SmoothScroller;

import util.FilePaths;

public final class TaskRunnable implements Runnable {
    /**
     * Picks the branch that run takes, and for 16 also changes how equals behaves.
     */
    public final int type;
    /**
     * The object the chosen branch acts on; the class it must have differs with each type code.
     */
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
        signature();
    }

    /**
     * The int argument is ignored; this constructor always builds a type 17 task around the queue.
     */
    public TaskRunnable(RequestQueue queue, int i) {
        this.type = 17;
        this.target = queue;
        signature();
    }

    @Override
    public final void run() {
        // Used only by the QR branch (14), which sets it from the image height.
        int sampleSize = 0;
        switch (this.type) {
            case 0:
                PullLayout pullLayout = (PullLayout) this.target;
                pullLayout.status = 4;
                // Reports refresh complete now, unless a fling is still running with auto-refresh
                // on; in that case the finish is left to the fling.
                if (!(pullLayout.flingRunnable.running && pullLayout.isAutoRefresh())) {
                    pullLayout.notifyRefreshComplete();
                }
                signature();
                return;
            case 1:
                SmoothScroller smoothScroller = (SmoothScroller) this.target;
                // Runs one frame of a list auto-scroll and reposts itself on the next animation
                // frame for as long as it keeps animating.
                if (smoothScroller.animating) {
                    FlingState flingState = smoothScroller.scroller;
                    // On the first frame after a reset, the ramp timing starts at the current
                    // time, with no stop time and a stopValue of 0.5.
                    if (smoothScroller.needsReset) {
                        smoothScroller.needsReset = false;
                        flingState.startTime = AnimationUtils.currentAnimationTimeMillis();
                        flingState.stopTime = -1;
                        flingState.deltaTime = flingState.startTime;
                        flingState.stopValue = 0.5f;
                    }
                    // Stops once a stop time has been set and its ramp-down has elapsed, or once
                    // shouldAnimate says no; not reposting then ends the loop.
                    if ((flingState.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > flingState.stopTime + flingState.rampDownDuration) || !smoothScroller.shouldAnimate()) {
                        smoothScroller.animating = false;
                    } else {
                        View view = smoothScroller.target;
                        // Sends one cancel event so the target view drops any touch it
                        // was tracking before it is scrolled from code.
                        if (smoothScroller.needsCancel) {
                            smoothScroller.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            view.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // A reset seeds deltaTime from startTime, so zero here means the timing
                        // never started, and the branch throws rather than scroll.
                        if (flingState.deltaTime == 0) {
                            signature();
                            throw new RuntimeException(TextDecoder.decodeText(unwrap("w7rDvMSLx5bDvMSTWnNlVXhKSEhtbVhFZzBOaGJtNXZkQ0JqYjIxd2RYUmxJSE5qY205c2JDQmtaV3gwWVNCaVpXWnZjbVVnWTJGc2JHbHVaeUJ6ZEdGeWRDZ3B4NXBseElOaXg1YkVrUT09x5bDvMSTw7phxI0=")));
                        }
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float value = flingState.valueAt(currentAnimationTimeMillis);
                        long elapsed = currentAnimationTimeMillis - flingState.deltaTime;
                        flingState.deltaTime = currentAnimationTimeMillis;
                        // The factor 4v - 4v² is a parabola that is 0 at v = 0 or 1 and peaks at 1
                        // when v = 0.5; e.g. 16 ms elapsed, v = 0.5 and velocityY = 2 gives 16 * 1
                        // * 2 = 32 px, truncated toward zero.
                        int scrollDelta = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * flingState.velocityY);
                        ListViewCompat.scrollListBy(smoothScroller.listView, scrollDelta);
                        ViewCompat.postOnAnimation(view, this);
                    }
                }
                signature();
                return;
            case 2:
                // Loops until nextDelay returns -1 and waits on the task's monitor for each
                // positive delay; a zero delay asks again at once, without waiting.
                while (true) {
                    long delay = ((DelayTask) this.target).nextDelay(System.nanoTime());
                    if (delay == -1) {
                        signature();
                        return;
                    } else if (delay > 0) {
                        // Splits nanoseconds into milliseconds and leftover nanoseconds for
                        // Object.wait; e.g. 2,500,000 ns gives 2 ms and 500,000 ns.
                        long millis = delay / 1000000;
                        delay -= 1000000 * millis;
                        DelayTask delayTask = (DelayTask) this.target;
                        synchronized (delayTask) {
                            try {
                                // A notify on the task, an interrupt or a spurious wakeup ends the
                                // wait early; the interrupt is swallowed and the loop asks for the
                                // next delay.
                                delayTask.wait(millis, (int) delay);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            case 3:
                try {
                    androidx.activity.h_2.d((ActivityHolder) this.target);
                } catch (IllegalStateException e) {
                    String message = e.getMessage();
                    signature();
                    noOp("x5THmMSJx5bDvMSTeDVySG1NU1B4NXBseElORFlXNGdibTkwSUhCbGNtWnZjbTBnZEdocGN5QmhZM1JwYjI0Z1lXWjBaWElnYjI1VFlYWmxTVzV6ZEdGdVkyVlRkR0YwWmNlYVpjU0R4NWpIbXNTUMeWw7zEk8eU7p+IxIs=",
                            "x5THmMSJx5bDvMSTeDVySG1NU1B4NXBseElORFlXNGdibTkwSUhCbGNtWnZjbTBnZEdocGN5QmhZM1JwYjI0Z1lXWjBaWElnYjI1VFlYWmxTVzV6ZEdGdVkyVlRkR0YwWmNlYVpjU0R4NWpIbXNTUMeWw7zEk8eU7p+IxIs=");
                    // Only an IllegalStateException whose message equals the decoded text is
                    // swallowed; any other message, null included, is rethrown.
                    if (!TextUtils.equals(message, TextDecoder.decodeText(unwrap("x5THmMSJx5bDvMSTeDVySG1NU1B4NXBseElORFlXNGdibTkwSUhCbGNtWnZjbTBnZEdocGN5QmhZM1JwYjI0Z1lXWjBaWElnYjI1VFlYWmxTVzV6ZEdGdVkyVlRkR0YwWmNlYVpjU0R4NWpIbXNTUMeWw7zEk8eU7p+IxIs=")))) {
                        throw e;
                    }
                }
                signature();
                return;
            case 4:
                ((androidx.fragment.app.o_2) this.target).e(true);
                signature();
                return;
            case 5:
                // The pause step runs when b is zero and sets c. The stop step needs a to be zero
                // and c set, so it never runs before a pause has been marked.
                w_2 lifecycleOwner = (w_2) this.target;
                if (lifecycleOwner.b == 0) {
                    lifecycleOwner.c = true;
                    lifecycleOwner.f.d(Lifecycle.Event.ON_PAUSE);
                }
                if (lifecycleOwner.a == 0 && lifecycleOwner.c) {
                    lifecycleOwner.f.d(Lifecycle.Event.ON_STOP);
                    lifecycleOwner.d = true;
                }
                signature();
                return;
            case 6:
                AnimatedDrawable animatedDrawable = (AnimatedDrawable) this.target;
                // Marks the drawable active and then invalidates it, so its next draw shows the
                // new state.
                animatedDrawable.setActive(true);
                animatedDrawable.invalidateSelf();
                signature();
                return;
            // Hides the toolbar view of the activity that owns the callback.
            case 7:
                ((ViewActionListener) ((ResultCallback) this.target).owner).activity.toolbarView.setVisibility(View.GONE);
                signature();
                return;
            case 8:
                // Ends the refresh once the layout's minimum display time has passed.
                ((PageReloader) this.target).layout.refreshComplete();
                signature();
                return;
            // Does the same as type 8 under a separate type code.
            case 9:
                ((PageReloader) this.target).layout.refreshComplete();
                signature();
                return;
            case 10:
                // Reaches the owning activity's context through the switch task's callback to show
                // the download-failed toast; type 11 reaches it through a DownloadStarter instead.
                Context context = ((WebHostActivity) ((ResultCallback) ((SwitchTask) this.target).target).owner).selfRef;
                AppUtils.showToast(context, context.getString(R.string.download_failed));
                signature();
                return;
            case 11:
                context = ((DownloadStarter) ((SwitchTask) this.target).target).owner.selfRef;
                AppUtils.showToast(context, context.getString(R.string.download_failed));
                signature();
                return;
            case 12:
                Badge badge = (Badge) this.target;
                // Clears the pending update first, so the state refresh that follows does not see
                // it.
                badge.pendingUpdate = null;
                badge.drawableStateChanged();
                signature();
                return;
            case 13:
                // Dismisses the menu view's popup helper when both exist; if either is missing,
                // this branch does nothing.
                ActionMenuView actionMenuView = ((Toolbar) this.target).a;
                if (actionMenuView != null) {
                    PopupHelper popupHelper = actionMenuView.t;
                    if (popupHelper != null) {
                        popupHelper.dismiss();
                    }
                }
                signature();
                return;
            case 14:
                CameraActivity cameraActivity = (CameraActivity) this.target;
                // Decodes a QR code from the selected image on the calling thread, then reports to
                // the activity's handler. It sends what 101 with the text, or what 102 with no
                // object when the path is empty, the image will not decode or no code is found.
                String imagePath = cameraActivity.selectedImagePath;
                Result result = null;
                if (!TextUtils.isEmpty(imagePath)) {
                    Hashtable hints = new Hashtable<>();
                    signature();
                    String charset = TextDecoder.decodeText(unwrap("x5rHmMSHx5bDvMSTWk1lV3hJM0htbVhFZzFWVVJqakhtbVhFZzhPNlpjU07HlsO8xJPDumHEiQ=="));
                    // A character set the host lacks would fail every byte-mode code; zxing guesses one then.
                    if (java.nio.charset.Charset.isSupported(charset)) {
                        hints.put(DecodeHintType.CHARACTER_SET, charset);
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions, without loading pixels, so the
                    // sample size can be picked before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    options.inJustDecodeBounds = false;
                    // Aims for an image about 200 px tall; e.g. a 1000 px tall image gives 5,
                    // while anything under 200 px gives 0, which is raised to 1.
                    sampleSize = (int) (options.outHeight / 200.0f);
                    if (sampleSize <= 0) {
                        sampleSize = 1;
                    }
                    options.inSampleSize = sampleSize;
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    // A missing or unreadable file decodes to no bitmap, and fails the same way.
                    if (bitmap != null) {
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap)));
                        QRCodeReader reader = new QRCodeReader();
                        try {
                            // Decode errors are printed and leave result null, which leads to the
                            // 102 message.
                            result = reader.decode(binaryBitmap, hints);
                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (ChecksumException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (result != null) {
                    Message message = new Message();
                    message.what = 101;
                    message.obj = result.getText();
                    cameraActivity.callbackHelper.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 102;
                    cameraActivity.callbackHelper.sendMessage(message);
                }
                signature();
                return;
            case 15:
                ((Flusher) this.target).flush();
                signature();
                return;
            case 16:
                // Runs startTask on the RequestTask held in target.
                startTask();
                signature();
                return;
            default:
                Object payload = ((RequestQueue) this.target).payload;
                signature();
                return;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // For type 16, equals also returns true when obj is the target RequestTask itself; every
        // other type uses only the inherited equals.
        switch (this.type) {
            case 16:
                if (super.equals(obj) || obj == this.target) {
                    return true;
                }
                return false;
            default:
                return super.equals(obj);
        }
    }

    /**
     * Starts a RequestTask only from status 10, and checks the status again under pauseLock before
     * it moves to 11. The handler gets the first chance to take the request. Otherwise the request
     * goes to the main dispatcher, is skipped if already downloaded, and is handed to the service
     * proxy.
     */
    private final void startTask() {
        RequestTask task = (RequestTask) this.target;
        finish: {
            // A task in any other status only logs a warning with its id and status, and nothing
            // starts.
            if (task.status != 10) {
                signature();
                noOp("Y2TEk8eWw7zEk1ltSEVoY2VhWmNTRFNHbG5hQ0JqYjI1amRYSnlaVzUwSUdOaGRYTmxMQ0IwYUdseklIUmhjMnNnSldRZ2QybHNiQ0J1YjNRZ2MzUmhjblFzSUdKbFkyRjFjMlVnZEdobElHOW1JSE4wWVhSMWN5QnBjMjVjSjNRZ2RHOU1ZWFZ1WTJoUWIyOXNPaUFsWk1lYVpjU0R4NXJGcThTRseWw7zEk2NjxJU=",
                        "Y2TEk8eWw7zEk1ltSEVoY2VhWmNTRFNHbG5hQ0JqYjI1amRYSnlaVzUwSUdOaGRYTmxMQ0IwYUdseklIUmhjMnNnSldRZ2QybHNiQ0J1YjNRZ2MzUmhjblFzSUdKbFkyRjFjMlVnZEdobElHOW1JSE4wWVhSMWN5QnBjMjVjSjNRZ2RHOU1ZWFZ1WTJoUWIyOXNPaUFsWk1lYVpjU0R4NXJGcThTRseWw7zEk2NjxJU=");
                DownloadUtils.warn(task,
                        TextDecoder.decodeText(unwrap("Y2TEk8eWw7zEk1ltSEVoY2VhWmNTRFNHbG5hQ0JqYjI1amRYSnlaVzUwSUdOaGRYTmxMQ0IwYUdseklIUmhjMnNnSldRZ2QybHNiQ0J1YjNRZ2MzUmhjblFzSUdKbFkyRjFjMlVnZEdobElHOW1JSE4wWVhSMWN5QnBjMjVjSjNRZ2RHOU1ZWFZ1WTJoUWIyOXNPaUFsWk1lYVpjU0R4NXJGcThTRseWw7zEk2NjxJU=")),
                        task.getId(), task.status);
            } else {
                Request request = task.request;
                ConnectionHandler handler = ConnectionHandlers.current.handler();
                try {
                    // When the handler's dispatchStart returns true, the handler has taken the
                    // request, and nothing else happens here.
                    if (!handler.dispatchStart(request)) {
                        // Checking again under pauseLock keeps a status change made by another
                        // thread between the first check and the move to 11 from being
                        // overwritten.
                        synchronized (task.pauseLock) {
                            if (task.status != 10) {
                                signature();
                                noOp("x5jun4jEgceWw7zEk3c3cGh4SWZIbW1YRWcwaHBaMmdnWTI5dVkzVnljbVZ1ZENCallYVnpaU3dnZEdocGN5QjBZWE5ySUNWa0lIZHBiR3dnYm05MElITjBZWEowTENCMGFHVWdjM1JoZEhWeklHTmhibHduZENCaGMzTnBaMjRnZEc4Z2RHOUdhV3hsUkc5M2JteHZZV1JUWlhKMmFXTmxMQ0JpWldOaGRYTmxJSFJvWlNCemRHRjBkWE1nYVhOdVhDZDBJSFJ2VEdGMWJtTm9VRzl2YkRvZ0pXVEhtbVhFZzhlV1pzU0jHlsO8xJNhY8SD",
                                        "x5jun4jEgceWw7zEk3c3cGh4SWZIbW1YRWcwaHBaMmdnWTI5dVkzVnljbVZ1ZENCallYVnpaU3dnZEdocGN5QjBZWE5ySUNWa0lIZHBiR3dnYm05MElITjBZWEowTENCMGFHVWdjM1JoZEhWeklHTmhibHduZENCaGMzTnBaMjRnZEc4Z2RHOUdhV3hsUkc5M2JteHZZV1JUWlhKMmFXTmxMQ0JpWldOaGRYTmxJSFJvWlNCemRHRjBkWE1nYVhOdVhDZDBJSFJ2VEdGMWJtTm9VRzl2YkRvZ0pXVEhtbVhFZzhlV1pzU0jHlsO8xJNhY8SD");
                                DownloadUtils.warn(task,
                                        TextDecoder.decodeText(unwrap("x5jun4jEgceWw7zEk3c3cGh4SWZIbW1YRWcwaHBaMmdnWTI5dVkzVnljbVZ1ZENCallYVnpaU3dnZEdocGN5QjBZWE5ySUNWa0lIZHBiR3dnYm05MElITjBZWEowTENCMGFHVWdjM1JoZEhWeklHTmhibHduZENCaGMzTnBaMjRnZEc4Z2RHOUdhV3hsUkc5M2JteHZZV1JUWlhKMmFXTmxMQ0JpWldOaGRYTmxJSFJvWlNCemRHRjBkWE1nYVhOdVhDZDBJSFJ2VEdGMWJtTm9VRzl2YkRvZ0pXVEhtbVhFZzhlV1pzU0jHlsO8xJNhY8SD")),
                                        task.getId(), task.status);
                                break finish;
                            }
                            task.status = 11;
                        }
                        Dispatcher dispatcher = Dispatchers.main;
                        dispatcher.add(request);
                        int id = request.getId();
                        String targetPath = request.path;
                        boolean pathAsDirectory = request.pathAsDirectory;
                        String fileName = request.fileName;
                        // A directory path only yields a target file once the file name is known.
                        if (targetPath != null) {
                            if (pathAsDirectory) {
                                if (fileName != null) {
                                    targetPath = FilePaths.join(targetPath, fileName);
                                } else {
                                    targetPath = null;
                                }
                            }
                        } else {
                            targetPath = null;
                        }
                        if (!DownloadUtils.isDownloaded(id, targetPath, false, true)) {
                            ResultCallback proxyHolder = ServiceProxies.current;
                            boolean started = ((ServiceProxy) proxyHolder.owner).start(request.url, request.path, request.pathAsDirectory, request.callbackTimes);
                            // If status -2 was set while the proxy was starting, the task warns
                            // and, if the proxy did start, pauses the download by the task's id.
                            if (task.status == -2) {
                                signature();
                                Thread.currentThread();
                                DownloadUtils.warn(task,
                                        TextDecoder.decodeText(unwrap("x5THlsSDx5bDvMSTeGF2SGxNU0p4NXBseElOSWFXZG9JR052Ym1OMWNuSmxiblFnWTJGMWMyVXNJSFJvYVhNZ2RHRnpheUFsWkNCM2FXeHNJR0psSUhCaGRYTmxaQ3hpWldOaGRYTmxJRzltSUhSb1pTQnpkR0YwZFhNZ2FYTWdjR0YxYzJWa0xDQnpieUIwYUdVZ2NHRjFjMlVnWVdOMGFXOXVJRzExYzNRZ1ltVWdZWEJ3YkdsbFpNZWFaY1NEeGF2SGxNU0rHlsO8xJPFq2HEhQ==")),
                                        task.getId());
                                if (started) {
                                    proxyHolder.pause(task.getId());
                                }
                            } else if (!started) {
                                // If the proxy did not start, the handler gets one more try. If it
                                // declines again, the request ends with an error, and the branch
                                // first adds it back, marked working, when it is not listed, so
                                // that remove finds it.
                                if (!handler.dispatchStart(request)) {
                                    signature();
                                    noOp("x5RhxIXHlsO8xJN4NXpGcThTTHg1cGx4SU5QWTJOMWNpQlZibXR1YjNkdUlFVnljbTl5TENCM2FHVnVJSEpsY1hWbGMzUWdkRzhnYzNSaGNuUWdiV0Y1WW1VZ2MyOXRaU0J3Y205aWJHVnRJR2x1SUdKcGJtUmxjaXdnYldGNVltVWdkR2hsSUhCeWIyTmxjM01nZDJGeklHdHBiR3hsWkNCcGJpQjFibVY0Y0dWamRHVmtMc2VhWmNTRHg1YkR2TVNMx5bDvMSTx5zDusSH",
                                            "x5RhxIXHlsO8xJN4NXpGcThTTHg1cGx4SU5QWTJOMWNpQlZibXR1YjNkdUlFVnljbTl5TENCM2FHVnVJSEpsY1hWbGMzUWdkRzhnYzNSaGNuUWdiV0Y1WW1VZ2MyOXRaU0J3Y205aWJHVnRJR2x1SUdKcGJtUmxjaXdnYldGNVltVWdkR2hsSUhCeWIyTmxjM01nZDJGeklHdHBiR3hsWkNCcGJpQjFibVY0Y0dWamRHVmtMc2VhWmNTRHg1YkR2TVNMx5bDvMSTx5zDusSH");
                                    String errorText = TextDecoder.decodeText(unwrap("x5RhxIXHlsO8xJN4NXpGcThTTHg1cGx4SU5QWTJOMWNpQlZibXR1YjNkdUlFVnljbTl5TENCM2FHVnVJSEpsY1hWbGMzUWdkRzhnYzNSaGNuUWdiV0Y1WW1VZ2MyOXRaU0J3Y205aWJHVnRJR2x1SUdKcGJtUmxjaXdnYldGNVltVWdkR2hsSUhCeWIyTmxjM01nZDJGeklHdHBiR3hsWkNCcGJpQjFibVY0Y0dWamRHVmtMc2VhWmNTRHg1YkR2TVNMx5bDvMSTx5zDusSH"));
                                    ErrorResult error = task.prepareError(new RuntimeException(errorText));
                                    ArrayList tasks = dispatcher.tasks;
                                    // Yields 1, meaning not listed, when the list is empty or
                                    // lacks the request.
                                    if ((!tasks.isEmpty() && tasks.contains(request) ? 0 : 1) != 0) {
                                        handler.markWorking(request);
                                        dispatcher.add(request);
                                    }
                                    dispatcher.remove(request, error);
                                }
                            } else {
                                // A download the proxy started is marked working in the handler.
                                handler.markWorking(request);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any throwable, from the handler, the proxy or the path check, ends the
                    // request with an error built from it.
                    e.printStackTrace();
                    Dispatchers.main.remove(request, task.prepareError(e));
                }
            }
        }
        signature();
    }

    /**
     * Takes two strings and does nothing with them.
     */
    public static void noOp(String s, String s1) {
    }

    /**
     * Returns a fixed string, and every call here ignores it.
     */
    public static String signature() {
        return "ajn091dfxt09qll3m876sedvs7p";
    }

    // Base64-decodes the text and keeps the part after the separator, unescaping quotes and line breaks.
    public static String unwrap(String s) {
        String payload;
        try {
            SystemClock.uptimeMillis();
            byte[] bytes = Base64.decode(s, 0);
            // The bytes become text in the platform default charset, which is UTF-8 on Android.
            String decoded = new String(bytes);
            signature();
            SystemClock.uptimeMillis();
            // Only the part between the first and any second separator is kept. Text with no
            // separator puts index 1 out of range, which, like bad Base64, lands in the catch and
            // returns the input unchanged.
            payload = decoded.split("\u01d6\u00fc\u0113")[1];
        } catch (Exception e) {
            signature();
            return s;
        }
        signature();
        Looper.getMainLooper();
        signature();
        Parcel.obtain();
        // Escaped quotes are replaced first, then escaped newlines, and escaped carriage returns
        // are dropped; e.g. a\'b\nc\r becomes a'b, a newline, then c.
        String unquoted = payload.replace("\\'", "'");
        signature();
        noOp("\\n", "\\n");
        signature();
        noOp("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Collections.emptySet();
        signature();
        ViewConfiguration.getLongPressTimeout();
        signature();
        String result = withNewlines.replace("\\r", "");
        Collections.emptyList();
        signature();
        return result;
    }
}
