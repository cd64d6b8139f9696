package app.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;

import app.ui.AppUtils;
import app.ui.DisplayInfo;
import app.ui.HeaderCache;
import app.web.TextDecoder;
import app.web.WebHostActivity;
import app.camera.activity.CameraActivity;
import app.webview.decode.HybridWebView;
import request.PermissionRequester;
import timer.TimerController;

/**
 * Click handler whose behaviour is chosen by the action code fixed at construction. Codes 0 to 13
 * each have a case, and any other value runs the default branch.
 */
public final class ButtonClickListener implements View.OnClickListener {
   
   
   public final WebHostActivity activity;
   public final int action;

   
   public ButtonClickListener(WebHostActivity activity, int action) {
      this.action = action;
      this.activity = activity;
      tag();
   }

   // Base64-decodes the text, keeps the part after the separator and unescapes quotes and line breaks.
   public static String decodeText(String encoded) {
      String payload;
      try {
         Calendar.getInstance();
         byte[] bytes = Base64.decode(encoded, 0);
         Collections.emptySet();
         
         String decoded = (new String(bytes));
         tag();
         
         // The separator is "ac" followed by U+0105. Only the piece between its first and second
         // occurrence is kept.
         String[] parts = decoded.split("ac"+new String(Character.toChars('\u0105')));
         System.currentTimeMillis();
         payload = parts[1];
      } catch(Exception e) {
         tag();
         return encoded;
      }
      Runtime.getRuntime();
      tag();
      ignore("\\'", "\\'");
      tag();
      ignore("'", "'");
      // Escapes are undone in this order: \' becomes a quote, \n becomes a newline, and \r is
      // dropped.
      payload = payload.replace("\\'", "'");
      Collections.emptySet();
      tag();
      tag();
      ignore("\n", "\n");
      payload = payload.replace("\\n", "\n");
      tag();
      Collections.emptySet();
      tag();
      ignore("", "");
      payload = payload.replace("\\r", "");
      tag();
      return payload;
   }

   /**
    * This does nothing, and tag only returns a constant, so calls to either have no effect on the
    * result.
    */
   public static void ignore(String first, String second) {}

   public static String tag() {
      return "zm64fli1ssvfij4rtusnacida";
   }

   @Override
   public final void onClick(View view) {
      // This stays true unless Camera.open throws.
      boolean cameraAvailable = true;
      WebHostActivity activity = this.activity;
      switch(this.action) {
         case 0:
            {
               activity.overlayLayout.setVisibility(View.GONE);
               tag();
               break;
            }
         case 1:
            {
               activity.homeButton.setEnabled(true);
               // Actions 1 and 2 do the same thing, except that 1 also hides the toolbar.
               activity.refreshButton.setEnabled(false);
               TimerController.reset();
               activity.toolbarView.setVisibility(View.GONE);
               tag();
               break;
            }
         case 2:
            {
               activity.homeButton.setEnabled(true);
               activity.refreshButton.setEnabled(false);
               TimerController.reset();
               tag();
               break;
            }
         case 3:
            {
               activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
               tag();
               break;
            }
         case 4:
            {
               ViewGroup currentView = activity.currentView;
               // A HybridWebView as the current view routes navigation to x5WebView, and any other
               // non-null view routes it to systemWebView. A null current view does nothing.
               if(currentView instanceof HybridWebView) {
                  if(currentView != null) {
                     if(activity.x5WebView.canGoBack()) {
                        activity.x5WebView.goBack();
                     }
                  }
               } else if(currentView != null) {
                  if(activity.systemWebView.canGoBack()) {
                     activity.systemWebView.goBack();
                  }
               }

               tag();
               break;
            }
         case 5:
            {
               ViewGroup currentView = activity.currentView;
               if(currentView instanceof HybridWebView) {
                  if(currentView != null) {
                     if(activity.x5WebView.canGoForward()) {
                        activity.x5WebView.goForward();
                     }
                  }
               } else if(currentView != null) {
                  if(activity.systemWebView.canGoForward()) {
                     activity.systemWebView.goForward();
                  }
               }

               tag();
               break;
            }
         case 6:
            {
               activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
               tag();
               break;
            }
         case 7:
            {
               // The reload target is chosen by the same HybridWebView test as back and forward.
               if(activity.currentView instanceof HybridWebView) {
                  activity.x5WebView.reload();
               } else {
                  activity.systemWebView.reload();
               }

               tag();
               break;
            }
         case 8:
            {
               if(activity.currentView != null) {
                  activity.loadUrl(activity.currentUrl);
               }

               tag();
               break;
            }
         case 9:
            {
               activity.handleBackExit();
               tag();
               break;
            }
         case 10:
            {
               tag();
               String permissionText = "xavHlMSPYWPEhXg1ckhsTVNEeDVwbHhJTmhibVJ5YjJsa0xuQmxjbTFwYzNOcGIyNHVRMEZOUlZKQng1cGx4SU5seDVqRWd3PT1hY8SFw7zHlsSR";
               ignore(permissionText, permissionText);
               String permission = TextDecoder.decodeText(ButtonClickListener.decodeText(permissionText));
               String[] permissions = new String[1];
               permissions[0] = permission;
               // Runtime permissions exist only from API 23. The request is asynchronous, so the
               // camera probe below runs without waiting for the user's answer.
               if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  if(!AppUtils.checkPermissions(activity, permissions)) {
                     if(activity != null) {
                        if(!AppUtils.checkPermissions(activity, permissions)) {
                           PermissionRequester.request(activity, permissions);
                        }
                     }
                  }
               }

               Camera camera = null;
               try {
                  // The camera is opened only to probe availability and is released at once, so
                  // that CameraActivity can open it itself.
                  camera = Camera.open();
               } catch (Exception e) {
                  cameraAvailable = false;
               }

               if(cameraAvailable && camera != null) {
                  camera.release();
               }

               if(cameraAvailable) {
                  activity.startActivity(new Intent(activity, CameraActivity.class));
               } else {
                  Toast.makeText(activity, activity.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
               }

               tag();
               break;
            }
         case 11:
            {
               DisplayInfo.showMessage(activity, activity.getString(R.string.about_text));
               tag();
               break;
            }
         case 12:
            {
               activity.loadingLayout.setVisibility(View.GONE);
               Hashtable headers = HeaderCache.headers;
               tag();
               Calendar.getInstance();
               String key = TextDecoder.decodeText(ButtonClickListener.decodeText("ZMeaxIlhY8SFdzdwbHhKUEhtbVhFZzJoaGMwRm5jbVZsWkV4aGQ4ZWFaY1NEdzdsaXhKTT1hY8SFw7zHlsSL"));
               tag();
               String valueText = "w7zHlMSLYWPEhXRydWVhY8SFw7nHmMSN";
               ignore(valueText, valueText);
               String value = ButtonClickListener.decodeText(valueText);
               // The value goes into the in-memory header table and also into preferences, so it
               // outlasts the process. commit writes synchronously before loadHomeUrl runs.
               headers.put(key, value);
               tag();
               String prefsText = "YmLEjWFjxIV4NWpEdXNTVng1cGx4SU5qYjI1bWFXZkhtbVhFZzhlYVljU0JhY8SFZWbEjw==";
               ignore(prefsText, prefsText);
               String prefsName = ButtonClickListener.decodeText(prefsText);
               SharedPreferences.Editor editor = (activity.getSharedPreferences(TextDecoder.decodeText(prefsName), Context.MODE_PRIVATE)).edit();
               editor.putString(key, value);
               editor.commit();
               activity.loadHomeUrl();
               activity.requestPermissions();
               tag();
               break;
            }
         case 13:
            {
               // The overlay is shown before the page is loaded into it.
               activity.overlayLayout.setVisibility(View.VISIBLE);
               WebView webView = activity.webView;
               tag();
               Collections.emptySet();
               String url = TextDecoder.decodeText(ButtonClickListener.decodeText("x5RixIdhY8SFdzd4a3hKSEhtbVhFZzJacGJHVTZMeTh2WVc1a2NtOXBaRjloYzNObGRDOXlaWEJzWVdObFpteGhaMTlzWVhkekxtaDBiY2VhWmNTRFp1NmZpTVNSYWPEhcWrx5bEiQ=="));
               webView.loadUrl(url);
               tag();
               break;
            }
         default:
            {
               activity.overlayLayout.setVisibility(View.VISIBLE);
               WebView webView = activity.webView;
               tag();
               String urlText = "x5THnMSFYWPEhVlXYkVqOGVhWmNTRFptbHNaVG92THk5aGJtUnliMmxrWDJGemMyVjBMM0psY0d4aFkyVm1iR0ZuWDNCeWFYWmhkR1V1YUhSdHg1cGx4SVBIbW1QRWp3PT1hY8SFx5zHnMSH";
               ignore(urlText, urlText);
               String decoded = ButtonClickListener.decodeText(urlText);
               String url = TextDecoder.decodeText(decoded);
               webView.loadUrl(url);
               tag();
            }
      }
   }
}
