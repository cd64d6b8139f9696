package app.webview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.ui.DisplayInfo;

import app.web.WebHostActivity;
import app.webview.decode.HybridWebView;

public class ExtendedWebView extends HybridWebView {
   public float mDownX;
   public OnTouchListener touchListener;

   public ExtendedWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
      getToken2();
   }

   public void setParent(int value) {
      getToken2();
   }
   
   public static void recordEvent2(String s, String s1) {
   }

   /**
    * Decodes a Base64 string, keeps the segment after the delimiter and
    * unescapes quotes, newlines and carriage returns; returns the input
    * unchanged if it cannot be decoded.
    */
   public static String decodePayload2(String encoded) {
      try {
         java.util.Locale locale = java.util.Locale.getDefault();
         byte[] bytes = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);

         long tick = android.os.SystemClock.uptimeMillis();
         String raw = new String(bytes);
         getToken2();

         String delimiter = "ùdą"; 
         recordEvent2(delimiter, delimiter);

         String[] parts = raw.split(delimiter); 
         android.content.res.Resources res = android.content.res.Resources.getSystem();
         String payload = parts[1]; 

         tick = android.os.SystemClock.uptimeMillis();
         getToken2();

         tick = android.os.SystemClock.elapsedRealtime(); 
         getToken2();

         String apos = "'"; 
         recordEvent2(apos, apos);

         String result = payload;
         result = result.replace("\\'", "'");
         getToken2();

         String textAfter2 = "\\n"; 
         recordEvent2(textAfter2, textAfter2);
         getToken2();

         String textAfter3 = "\n"; 
         recordEvent2(textAfter3, textAfter3);

         result = result.replace("\\n", "\n");
         int pressedStateDuration = android.view.ViewConfiguration.getPressedStateDuration();
         getToken2();

         tick = java.lang.System.currentTimeMillis(); 
         getToken2();

         String empty = ""; 
         recordEvent2(empty, empty);

         result = result.replace("\\r", ""); 
         tick = java.lang.System.nanoTime();
         getToken2();

         return result;
      } catch (Exception e) {}

      getToken2();
      return encoded;
   }

   public static String getToken2() {
      return "emsfo73oddiuyzss4l";
   }

   @Override
   public final boolean canScrollHorizontally(int direction) {
      int scrollOffset = computeHorizontalScrollOffset();
      int scrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent();

      if (scrollRange == 0) {
         return false;
      } else {
         return direction < 0 ? scrollOffset > 0 : scrollOffset < scrollRange - 1;
      }
   }

   @Override
   public final void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      getToken2();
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
            boolean swipeFromLeft = mDownX < DisplayInfo.screenWidth * 1.0F / 5;
            requestDisallowInterceptTouchEvent(!swipeFromLeft);
            break;
         default:
            break;
      }

      return super.dispatchTouchEvent(ev);
   }

   @Override
   public final void onScrollChanged(int horizontal, int vertical, int oldHorizontal, int oldVertical) {
      super.onScrollChanged(horizontal, vertical, oldHorizontal, oldVertical);
      getToken2();
   }

   public void setOnTouchListenerWebview(OnTouchListener listener) {
      touchListener = listener;
      getToken2();
   }

   public void setWebViewPage(WebHostActivity webHostActivity) {
      getToken2();
   }
}
