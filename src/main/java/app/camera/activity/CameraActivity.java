package app.camera.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.ActivityHelper;
import dialog.BaseActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.ui.AppUtils;
import ui.CaptureHost;

import app.web.core.camera.view.PreviewView;
import app.web.TextDecoder;

import capture.CameraManager;
import capture.Flashlight;
import capture.FocusCallback;
import capture.FrameCallback;

import decode.CaptureHandler;
import decode.DecodeThread;

import app.chooser.FileChooserClickListener;
import app.web.host.R;
import app.widget.TaskRunnable;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, CaptureHost {
   public final ActivityHelper callbackHelper = new ActivityHelper(this);
   public CaptureHandler captureHandler;
   public PreviewView previewView;
   public RelativeLayout galleryButton;
   public TextView captureButton;
   public RelativeLayout flashButton;
   public boolean surfaceReady;
   public boolean flashOn = false;
   public String selectedImagePath;
   public ProgressDialog progressDialog;
   public boolean resumed;

   public CameraActivity() {
      placeholder();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_camera);
      Application app = getApplication();
      if (CameraManager.instance == null) {
         CameraManager.instance = new CameraManager(app);
      }
      previewView = this.findViewById(R.id.preview_view);
      galleryButton = this.findViewById(R.id.gallery_button);
      flashButton = this.findViewById(R.id.flash_button);
      captureButton = this.findViewById(R.id.capture_button);
      galleryButton.setOnClickListener(new FileChooserClickListener(this, 0));

      flashButton.setOnClickListener(new FileChooserClickListener(this, 1));

      captureButton.setOnClickListener(new FileChooserClickListener(this, 2));

      surfaceReady = false;
      placeholder();
   }

   @Override
   public final void onResume() {
      super.onResume();
      SurfaceView sv = this.findViewById(R.id.surface_view);
      SurfaceHolder holder = sv.getHolder();
      if (this.surfaceReady) {
         startPreview(holder);
      } else {
         holder.addCallback(this);
         holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      }
      placeholder();
      long elapsed = SystemClock.elapsedRealtime();
      AudioManager audioManager = (AudioManager) getSystemService(TextDecoder.decodeText(decodeText("")));
      if (audioManager != null) audioManager.getRingerMode();
      resumed = true;
      placeholder();
   }

   @Override
   public final void onPause() {
      super.onPause();

      if (this.flashOn) {
         flashOn = !flashOn;
         applyFlash();
      }

      if (captureHandler != null) {
         captureHandler.state = CaptureHandler.STATE_DONE;
         CameraManager cameraManager = CameraManager.instance;
         Camera camera = CameraManager.camera;
         if (camera != null) {
            if (cameraManager.previewing) {
               if (!cameraManager.oneShotPreview) {
                  camera.setPreviewCallback(null);
               }

               CameraManager.camera.stopPreview();
               FocusCallback autoFocusManager = cameraManager.focusCallback;
               autoFocusManager.handler = null;
               autoFocusManager.messageId = 0;
               FrameCallback previewCallback = cameraManager.frameCallback;
               previewCallback.handler = null;
               previewCallback.messageId = 0;
               cameraManager.previewing = false;
            }
         } else {
            cameraManager.getClass();
         }

         DecodeThread decodeThread = captureHandler.decodeThread;
         decodeThread.getClass();

         try {
            decodeThread.readyLatch.await();
         } catch (InterruptedException e) {
         }

         Message.obtain(decodeThread.handler, DecodeThread.QUIT).sendToTarget();

         try {
            decodeThread.join();
         } catch (InterruptedException e) {
         }

         captureHandler.removeMessages(CaptureHandler.DECODE_SUCCEEDED);
         captureHandler.removeMessages(CaptureHandler.DECODE_FAILED);
         captureHandler = null;
      }

      CameraManager cameraManager = CameraManager.instance;
      cameraManager.getClass();
      if (CameraManager.camera != null) {
         Object flashlightService = Flashlight.service;
         if (flashlightService != null) {
            Object[] args = new Object[]{Boolean.valueOf(false)};
            Method method = Flashlight.setFlashEnabled;
            Parcel.obtain();
            Flashlight.invoke(method, flashlightService, args);
         }

         CameraManager.camera.release();
         CameraManager.camera = null;
      }
      placeholder();
   }

   @Override
   public final void surfaceCreated(SurfaceHolder holder) {
      if (!surfaceReady) {
         surfaceReady = true;
         startPreview(holder);
      }
      placeholder();
   }

   @Override
   public final void surfaceDestroyed(SurfaceHolder holder) {
      surfaceReady = false;
      placeholder();
   }

   @Override
   public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      placeholder();
   }

   /**
    * Decodes a Base64 string, keeps the segment after the delimiter and
    * unescapes it; returns the input unchanged if it cannot be decoded.
    */
   public static String decodeText(String input) {
      try {
         String encoded = input;
         Calendar calendar = Calendar.getInstance();
         byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
         String decoded = new String(decodedBytes);
         placeholder();
         Executors.defaultThreadFactory();
         String delimiter = "";
         String[] parts = decoded.split(delimiter);
         Thread.yield();
         decoded = parts[1];

         Thread.yield();
         placeholder();

         String backslashQuote = "\\'";
         recordEvent(backslashQuote, backslashQuote);
         placeholder();

         System.currentTimeMillis();

         decoded = decoded.replace(backslashQuote, "'");

         System.nanoTime();
         placeholder();

         Parcel parcel = Parcel.obtain();
         placeholder();

         recordEvent("\n", "\n");
         decoded = decoded.replace("", "\n");

         Looper.getMainLooper();
         placeholder();

         recordEvent("", "");
         placeholder();

         recordEvent("", "");
         decoded = decoded.replace("", "");

         SystemClock.uptimeMillis();
         placeholder();

         return decoded;
      } catch (Exception e) {
         placeholder();
         return input;
      }
   }

   public static String placeholder() {
      return "";
   }

   public static void recordEvent(String s, String s1) {
   }

   public final void startPreview(SurfaceHolder holder) {
      try {
         CameraManager.instance.open(holder);
      } catch (IOException e) {
         placeholder();
         AppUtils.showToast(this, getString(R.string.no_camera));
         return;
      } catch (RuntimeException e) {
         placeholder();
         AppUtils.showToast(this, getString(R.string.no_camera));
         return;
      }

      if (captureHandler == null) {
         captureHandler = new CaptureHandler(this);
      }
      placeholder();
   }

   /** Applies the current flashOn state to the camera and the flash button. */
   public final void applyFlash() {
      if (CameraManager.camera == null) {
         CameraManager.camera = Camera.open();
      }

      Camera camera = CameraManager.camera;
      if (flashOn) {
         flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
         Camera.Parameters parameter = camera.getParameters();
         placeholder();

         recordEvent("", "");

         parameter.setFlashMode(TextDecoder.decodeText(decodeText("")));
         camera.setParameters(parameter);
      } else {
         flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
         Camera.Parameters parameter = camera.getParameters();
         placeholder();
         Collections.emptySet();
         parameter.setFlashMode("off");
         camera.setParameters(parameter);
      }

      placeholder();
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (resultCode == RESULT_OK && requestCode == FileChooserClickListener.PICK_IMAGE) {
         Uri path = data.getData();
         String name = null;

         try {
            String docId = DocumentsContract.getDocumentId(path);
            placeholder();
            Calendar calendar = Calendar.getInstance();
            String[] split = docId.split(":");
            if (split != null) {
               String id = split.length > 1 ? split[1] : split[0];
               Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
               placeholder();

               String[] projection = { TextDecoder.decodeText(decodeText("")) };
               placeholder();

               recordEvent("", "");
               String selection = TextDecoder.decodeText(decodeText(""));
               String[] selectionArgs = { id };

               ContentResolver cr = this.getContentResolver();
               Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
               int index = cursor.getColumnIndex(projection[0]);
               String found = cursor.moveToFirst() ? cursor.getString(index) : null;
               cursor.close();
               name = found;
            }
         } catch (Exception e) {
         }

         selectedImagePath = name;
         if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
         }

         ProgressDialog progressDialog = this.progressDialog;

         placeholder();
         recordEvent("", "");
         progressDialog.setMessage(TextDecoder.decodeText(decodeText("")));

         progressDialog.setCancelable(false);
         progressDialog.show();
         AppUtils.getExecutor().execute(new TaskRunnable(14, this));
      }

      super.onActivityResult(requestCode, resultCode, data);
      placeholder();
   }
}
