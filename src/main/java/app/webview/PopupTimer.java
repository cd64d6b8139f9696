package app.webview;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

public final class PopupTimer extends CountDownTimer {
    public final PopupWindow pop;

    public PopupTimer(PopupWindow popupWindow) {
        // Dismisses the popup 3000 ms after start(). The 1500 ms ticks do nothing.
        super(3000L, 1500L);
        this.pop = popupWindow;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        pop.dismiss();
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
    }
}
