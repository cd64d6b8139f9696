package app.browser;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Base64;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.web.AppInitializer;
import app.web.WebHostActivity;

/**
 * Mode 0 counts down in the title and then calls loadHomeUrl. Mode 1 sets the orientation on
 * every tick, and mode 2 dismisses a popup on finish. The stored target must match the mode, or
 * the cast fails with ClassCastException.
 */
public final class PopupCountdownTimer extends CountDownTimer {
   
   
   public final Object target;
   public final int mode;

   public PopupCountdownTimer(PopupWindow window) {
      // For the popup the timer runs 3000 ms with a 1500 ms interval, and onTick does nothing in
      // mode 2.
      super(3000L, 1500L);
      this.mode = 2;
      this.target = window;
      tag();
   }

   public PopupCountdownTimer(WebHostActivity activity, int mode) {
      // Mode 1 runs 1500 ms with a tick every 500 ms. Every other mode runs 3000 ms with a tick
      // every 1000 ms.
      super(mode == 1 ? 1500L : 3000L, mode == 1 ? 500L : 1000L);
      this.mode = mode;
      this.target = activity;
      tag();
   }

   private final void reset() {
      tag();
   }

   private final void reschedule(long millis) {
      tag();
   }

   public static String tag() {
      return "c2usyl29b7cm5c9bavk";
   }

   // Base64-decodes the text, keeps the part after the separator and unescapes quotes and line breaks.
   public static String decodeString(String encoded) {
      String text;
      try {
         text = new String(Base64.decode(encoded, 0));
         tag();
         String separator = "d\u01d6\u0111";
         ignore(separator, separator);
         String[] parts = text.split(separator);
         Locale.getDefault();
         text = parts[1];
      } catch(Exception e) {
         tag();
         return encoded;
      }
      tag();
      tag();
      String replacement = "'";
      ignore(replacement, replacement);
      text = text.replace("\\\'", replacement);
      tag();
      Collections.emptySet();
      tag();
      replacement = "\n";
      ignore(replacement, replacement);
      text = text.replace("\\n", replacement);
      SystemClock.uptimeMillis();
      tag();
      String pattern = "\\r";
      ignore(pattern, pattern);
      tag();
      ignore("", "");
      text = text.replace(pattern, "");
      TimeUnit.values();
      tag();
      return text;
   }

   public static void ignore(String first, String second) {}

   @Override
   public final void onFinish() {
      Object target = this.target;
      int mode = this.mode;
      // Mode 1 does nothing when it finishes.
      if(mode!= 0 ) {
         if(mode!= 1 ) {
            ((PopupWindow)target).dismiss();
         }

         tag();
      } else {
         ((WebHostActivity)target).loadHomeUrl();
         tag();
      }
   }
   
   @Override
   public final void onTick(long millisUntilFinished) {
      Object target = this.target;
      int mode = this.mode;
      if(mode!= 0 ) {
         if(mode!= 1 ) {
            tag();
         } else {
            int orientation;
            if(AppInitializer.portrait) {
               orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
               orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }

            ((WebHostActivity)target).setRequestedOrientation(orientation);
            tag();
         }
      } else {
         TextView titleText = ((WebHostActivity)target).titleText;
         // Integer division truncates, so 2999 ms left is shown as "2".
         long seconds = millisUntilFinished / 1000L;
         tag();
         titleText.setText("" + seconds);
         tag();
      }
   }
}
