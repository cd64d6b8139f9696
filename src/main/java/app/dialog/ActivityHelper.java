package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.task.ResultCallback;
import app.browser.BrowserWebViewClient;
import app.browser.DownloadStarter;
import app.browser.LongClickHandler;
import app.browser.PageEventClient;
import app.browser.PageReloader;
import app.browser.RepeatingTask;
import app.camera.activity.CameraActivity;
import app.ui.WebImageLongClickListener;
import app.ui.WebLongClickListener;
import app.web.WebHostActivity;
import app.web.TextDecoder;
import app.web.host.R;
import app.webview.WebViewController;
import app.webview.X5WebViewController;
import app.webview.decode.HybridWebView;
import app.webview.ui.BrowserView;
import app.webview.ui.ExtendedWebView;

public final class ActivityHelper extends Handler {
  private static final int MESSAGE_DISMISS_DIALOG = 1;

  public static String noop() {
    return "";
  }

  public static void ignoreArgs(String first, String second) {
  }

  // Kind 0 holds a WeakReference to a dialog, kind 1 a WeakReference to a CameraActivity,
  // kind 2 the WebHostActivity itself.
  public Object targetRef;
  public final int messageKind;

  public ActivityHelper(WebHostActivity activity) {
    messageKind = 2;
    this.targetRef = activity;
    noop();
  }

  public ActivityHelper(CameraActivity activity) {
    messageKind = 1;
    this.targetRef = new WeakReference<>(activity);
    noop();
  }

  public ActivityHelper(){
    super();
    messageKind = 0;
    noop();
  }

  @Override
  public final void handleMessage(Message msg) {
    switch(messageKind) {
    case 0:
      {
        switch (msg.what) {
          case DialogInterface.BUTTON_POSITIVE:
          case DialogInterface.BUTTON_NEGATIVE:
          case DialogInterface.BUTTON_NEUTRAL:
            ((DialogInterface.OnClickListener) msg.obj).onClick((DialogInterface)((WeakReference) targetRef).get(), msg.what);
            break;

          case MESSAGE_DISMISS_DIALOG:
            ((DialogInterface) msg.obj).dismiss();
        }
        break;
      }
    case 1:
      {
        CameraActivity activity = (CameraActivity)((WeakReference) targetRef).get();
        if (activity != null && msg != null) {
          int what = msg.what;
          noop();
          Resources resources = Resources.getSystem();
          String resMsg = TextDecoder.decodeText(decodeString(""));
          switch (what) {
            case 101:
              {
                String text = (String) msg.obj;
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(activity, resMsg, Toast.LENGTH_SHORT).show();
                }
                activity.finish();
                Dialog pDialog=activity.progressDialog;
                if(pDialog!=null){
                  pDialog.dismiss();
                }
                break;
              }
            case 102:
              {
                Toast.makeText(activity, resMsg, Toast.LENGTH_SHORT).show();
                activity.finish();
                Dialog pDialog=activity.progressDialog;
                if(pDialog!=null){
                  pDialog.dismiss();
                }
                break;
              }
          }
        }
        break;
      }
    default:
      {
        int what = msg.what;
        if (what != 0) {
            if (what == 1) {
                boolean isHybridEnabled = AppConfig.useX5WebView;
                noop();
                ViewConfiguration.getPressedStateDuration();
                String geoDbName = TextDecoder.decodeText(decodeString(""));
                noop();
                ignoreArgs("", "");
                String appDatabasePath = TextDecoder.decodeText(decodeString(""));
                WebHostActivity activity = (WebHostActivity) targetRef;
                if (isHybridEnabled) {
                  long startTime = System.currentTimeMillis();
                  activity.currentView = activity.findViewById(AppConfig.pullToRefreshEnabled ? R.id.x5_refresh_web_view : R.id.x5_web_view);
                  activity.x5WebView = (ExtendedWebView) activity.currentView;
                  activity.x5WebView.setDrawingCacheEnabled(true);
                  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                  activity.currentView.setLayoutParams(params);
                  if (!AppConfig.longPressDisabled) {
                    activity.currentView.setOnLongClickListener(new LongClickHandler(0));
                    Handler handler = new Handler();
                    handler.postDelayed(new RepeatingTask(activity, handler, 0), 2000L);
                  }
                  activity.initWebView();
                  activity.x5WebView.setWebViewPage(activity);
                  activity.x5WebView.setDownloadListener(new ResultCallback(17, activity));

                  new X5WebViewController(activity, activity.x5WebView, activity.progressBar, activity.selfRef);

                  activity.x5WebView.setOnLongClickListener(new WebLongClickListener(activity, activity.x5WebView));

                  WebSettings settings = activity.x5WebView.getSettings();
                  settings.setAllowFileAccess(true);
                  settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                  settings.setSupportZoom(false);
                  settings.setBuiltInZoomControls(false);
                  settings.setDisplayZoomControls(false);
                  settings.setUseWideViewPort(true);
                  settings.setSupportMultipleWindows(false);
                  settings.setLoadWithOverviewMode(true);
                  settings.setAppCacheEnabled(true);
                  settings.setDatabaseEnabled(true);
                  settings.setDomStorageEnabled(true);
                  settings.setJavaScriptEnabled(true);
                  settings.setGeolocationEnabled(true);
                  settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

                  settings.setDisplayZoomControls(false);
                  settings.setUseWideViewPort(true);
                  settings.setLoadWithOverviewMode(true);
                  settings.setAppCacheMaxSize(Long.MAX_VALUE);
                  noop();
                  System.nanoTime();
                  File appDir = activity.getDir(TextDecoder.decodeText(decodeString("")), Context.MODE_PRIVATE);
                  settings.setAppCachePath(appDir.getPath());
                  File databaseDir = activity.getDir(appDatabasePath, Context.MODE_PRIVATE);
                  settings.setDatabasePath(databaseDir.getPath());
                  File geoDir = activity.getDir(geoDbName, Context.MODE_PRIVATE);
                  settings.setGeolocationDatabasePath(geoDir.getPath());
                  settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                  activity.x5WebView.setWebViewClient(new BrowserWebViewClient(0, activity));
                  if (!AppConfig.skipHomeUrl) {
                    activity.loadHomeUrl();
                  }
                  noop();
                  String startTimeLog = TextDecoder.decodeText(decodeString(""))
                    + (System.currentTimeMillis() - startTime);
                  noop();
                  VelocityTracker.obtain();
                  String logTag = TextDecoder.decodeText(decodeString(""));
                  TbsLog.d(logTag, startTimeLog);
                  CookieSyncManager.createInstance(activity);
                  activity.setX5Options();
                  CookieSyncManager.getInstance().sync();
                } else {
                  activity.currentView = activity.findViewById(AppConfig.pullToRefreshEnabled ? R.id.system_refresh_web_view : R.id.system_web_view);
                  activity.systemWebView = (BrowserView) activity.currentView;
                  activity.systemWebView.setDrawingCacheEnabled(true);
                  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                  activity.systemWebView.setLayoutParams(params);
                  if (!AppConfig.longPressDisabled) {
                    activity.systemWebView.setOnLongClickListener(new LongClickHandler(1));
                    Handler handler = new Handler();
                    handler.postDelayed(new RepeatingTask(activity, handler, 1), 2000L);
                  }
                  activity.initWebView();
                  activity.systemWebView.setWebViewPage(activity);
                  activity.systemWebView.setDownloadListener(new DownloadStarter(activity));
                  new WebViewController(activity,activity.systemWebView,activity.progressBar,activity.selfRef);
                  activity.systemWebView.setOnLongClickListener(new WebImageLongClickListener(activity, activity.systemWebView));
                  activity.systemWebView.setWebViewClient(new PageEventClient(0,activity));
                  android.webkit.WebSettings webSettings=activity.systemWebView.getSettings();
                  webSettings.setAllowFileAccess(true);
                  webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                  webSettings.setSupportZoom(false);
                  webSettings.setBuiltInZoomControls(false);
                  webSettings.setDisplayZoomControls(false);
                  webSettings.setUseWideViewPort(true);
                  webSettings.setSupportMultipleWindows(false);
                  webSettings.setDomStorageEnabled(true);
                  webSettings.setJavaScriptEnabled(true);
                  webSettings.setGeolocationEnabled(true);
                  webSettings.setSavePassword(false);
                  webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                  webSettings.setDisplayZoomControls(false);
                  webSettings.setUseWideViewPort(true);
                  webSettings.setLoadWithOverviewMode(true);
                  File databaseDir = activity.getDir(appDatabasePath, Context.MODE_PRIVATE);
                  webSettings.setDatabasePath(databaseDir.getPath());
                  File geoDir = activity.getDir(geoDbName, Context.MODE_PRIVATE);
                  webSettings.setGeolocationDatabasePath(geoDir.getPath());
                  webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
                  if(!AppConfig.skipHomeUrl){
                    activity.loadHomeUrl();
                  }
                  System.currentTimeMillis();
                  CookieSyncManager.createInstance(activity);
                  activity.setX5Options();
                  CookieSyncManager.getInstance().sync();
                }
                if (activity.currentView instanceof HybridWebView) {
                  PtrClassicFrameLayout x5Parent = activity.findViewById(R.id.x5_refresh_layout);
                  activity.findViewById(R.id.x5_web_view).setVisibility(AppConfig.pullToRefreshEnabled ? View.GONE : View.VISIBLE);
                  x5Parent.setVisibility(AppConfig.pullToRefreshEnabled ? View.VISIBLE : View.GONE);
                  x5Parent.setLastUpdateTimeRelateObject(this);
                  x5Parent.setPtrHandler(new PageReloader(this,x5Parent,0));
                } else {
                  PtrClassicFrameLayout systemParent = activity.findViewById(R.id.system_refresh_layout);
                  activity.findViewById(R.id.system_web_view).setVisibility(AppConfig.pullToRefreshEnabled ? View.GONE : View.VISIBLE);
                  systemParent.setVisibility(AppConfig.pullToRefreshEnabled ? View.VISIBLE : View.GONE);
                  systemParent.setLastUpdateTimeRelateObject(this);
                  systemParent.setPtrHandler(new PageReloader(this,systemParent,1));
                }
            }
            super.handleMessage(msg);
        }
        break;
      }
    }
    noop();
  }

  // Decodes the Base64 input and unescapes it; returns the input unchanged when decoding fails.
  public static String decodeString(String binaryString){
    String decString;
    try{
      SystemClock.elapsedRealtime();
      byte[] decodedBytes = Base64.decode(binaryString, Base64.DEFAULT);
      Looper mainLooper = Looper.getMainLooper();
      String decoded=new String(decodedBytes);
      noop();
      ignoreArgs("","");
      decString = decoded.split("")[1];
    }catch(Exception ex){
      noop();
      return binaryString;
    }
    int pressedDuration = ViewConfiguration.getPressedStateDuration();
    noop();
    ignoreArgs("\\'","\\'");
    noop();
    Parcel parcel= Parcel.obtain();
    String decStr1 = decString.replace("\\'","'");
    long nanoTime = System.nanoTime();
    noop();
    Locale locale =Locale.getDefault();
    noop();
    TimeUnit.values();
    String expectedLines = decStr1.replace(
                   "",
                   "\n");
    Parcel parcel1= Parcel.obtain();
    noop();
    ignoreArgs("","");
    noop();
    ignoreArgs("","");
    String placeholder = expectedLines.replace("","");
    Resources resources = Resources.getSystem();
    noop();
    return placeholder;
  }
}
