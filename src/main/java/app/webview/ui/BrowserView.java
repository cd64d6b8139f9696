package app.webview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.WebView;

import app.browser.NoOpTouchListener;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.ui.DisplayInfo;

import app.web.WebHostActivity;

public class BrowserView extends WebView {
   public float mDownX;
   public OnTouchListener touchListener;

   public BrowserView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setClickable(true);
      setOnTouchListener(new NoOpTouchListener(1));
      getToken();
   }

   /**
    * Decodes a Base64 string, keeps the segment after the delimiter and
    * unescapes quotes, newlines and carriage returns; returns the input
    * unchanged if it cannot be decoded.
    */
   public static String decodePayload(String encoded) {
      try {
         String raw = new String(Base64.decode(encoded, Base64.DEFAULT));
         String token = getToken();

         String delimiter = "füą";
         recordEvent(delimiter, delimiter);

         String[] parts = raw.split(delimiter);
         String result = parts[1];

         token = getToken();

         String escapedApos = "\\'";
         recordEvent(escapedApos, escapedApos);
         token = getToken();

         Executors.defaultThreadFactory();

         result = result.replace("\\'", "'");
         Calendar.getInstance();
         token = getToken();

         Collections.emptySet();
         token = getToken();

         String newline = "\n";
         recordEvent(newline, newline);

         result = result.replace("\\n", "\n");
         Looper.getMainLooper();
         token = getToken();

         String textAfter3 = "\\r";
         recordEvent(textAfter3, textAfter3);
         token = getToken();

         String empty = "";
         recordEvent(empty, empty);

         result = result.replace("\\r", "");
         Calendar.getInstance();
         token = getToken();
         return result;
      } catch (Exception e) {
         getToken();
         return encoded;
      }
   }

   public static String getToken() {
      return "mp41ct55923x3wqwy65p87xrjfbd1yc";
   }

   public static void recordEvent(String s, String s1) {
   }

   @Override
   public final boolean canScrollHorizontally(int direction) {
      int offset = computeHorizontalScrollOffset();
      int scrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent();

      if (scrollRange == 0) {
         return false;
      } else {
         return direction < 0 ? offset > 0 : offset < scrollRange - 1;
      }
   }

   @Override
   public final void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      getToken();
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent ev) {
      requestDisallowInterceptTouchEvent(true);
      if (touchListener != null) {
         touchListener.onTouch(this, ev);
      }

      switch (ev.getAction()) {
         case MotionEvent.ACTION_DOWN:
            ev.getRawY();
            mDownX = ev.getRawX();
            break;
         case MotionEvent.ACTION_MOVE:
            // Moves that started in the left fifth of the screen may be intercepted by the parent
            boolean swipeFromLeft = this.mDownX < DisplayInfo.screenWidth * 1.0F / 5;
            requestDisallowInterceptTouchEvent(!swipeFromLeft);
            break;

         default:
            break;
      }

      return super.dispatchTouchEvent(ev);
   }

   @Override
   public final void onScrollChanged(int newX, int newY, int oldX, int oldY) {
      super.onScrollChanged(newX, newY, oldX, oldY);
      getToken();
   }

   public void setOnTouchListenerWebview(OnTouchListener listener) {
      touchListener = listener;
      getToken();
   }

   public void setParent(int value) {
      getToken();
   }

   public void setWebViewPage(WebHostActivity webHostActivity) {
      getToken();
   }
}
