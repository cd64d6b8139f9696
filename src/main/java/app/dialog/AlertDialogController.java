package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import java.lang.ref.WeakReference;

import app.browser.ResourceIds;

public final class AlertDialogController {
  public Drawable icon;
  public final boolean showTitle;
  public CharSequence title;
  public View customView;
  public CharSequence messageText;
  public TextView messageView;
  public int checkedItem = -1;
  public final int buttonPanelLayoutId;
  public AlertController$RecycleListView listView;
  public NestedScrollView scrollView;
  public ListAdapter adapter;
  public final int customLayoutId;
  public Button positiveButton;
  public CharSequence positiveButtonText;
  public Message positiveButtonMessage;
  public Button negativeButton;
  public CharSequence negativeButtonText;
  public Message negativeButtonMessage;
  public Button neutralButton;
  public CharSequence neutralButtonText;
  public Message neutralButtonMessage;
  public TextView titleView;
  public ImageView iconView;
  public final ActivityHelper handler;
  public final Window window;
  public final BaseDialog dialogInterface;
  public final Context context;
  public final int listLayoutId;
  public final int iconId;

  public final ButtonHandler buttonHandler = new ButtonHandler(0,this) ;


  public AlertDialogController(Context context, BaseDialog dialogInterface,
      Window window) {
    this.context = context;
    this.dialogInterface = dialogInterface;
    this.window = window;
    ActivityHelper helper = new ActivityHelper();
    helper.targetRef = new WeakReference<>(dialogInterface);
    this.handler = helper;
    int[] attrs = ResourceIds.ids;
    TypedArray tA = context.obtainStyledAttributes(null, attrs, 2130903081, 0);
    this.iconId = tA.getResourceId(0, 0);
    tA.getResourceId(2, 0);
    this.buttonPanelLayoutId = tA.getResourceId(4, 0);
    tA.getResourceId(5, 0);
    this.customLayoutId = tA.getResourceId(7, 0);
    this.listLayoutId = tA.getResourceId(3, 0);
    this.showTitle = tA.getBoolean(6, true);
    tA.getDimensionPixelSize(1, 0);
    tA.recycle();
    dialogInterface.getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
    Message msg = null;
    if (listener != null) {
      msg = this.handler
          .obtainMessage(whichButton, listener);
    }

    switch (whichButton) {
      case DialogInterface.BUTTON_POSITIVE:
        this.positiveButtonText = text;
        this.positiveButtonMessage = msg;
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        this.negativeButtonText = text;
        this.negativeButtonMessage = msg;
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        this.neutralButtonText = text;
        this.neutralButtonMessage = msg;
        break;
      default:
        throw new IllegalArgumentException(
            "Button does not exist");
    }

  }

  // Uses the custom panel if present (inflating stubs), detaching the default one from its parent.
  public static ViewGroup resolvePanel(View customPanel, View defaultPanel) {
    if (customPanel == null) {
      if (defaultPanel instanceof ViewStub) {
        defaultPanel = ((ViewStub) defaultPanel).inflate();
      }

      return (ViewGroup) defaultPanel;
    } else {
      if (defaultPanel != null) {
        ViewParent parent = defaultPanel.getParent();
        if (parent instanceof ViewGroup) {
          ((ViewGroup) parent).removeView(defaultPanel);
        }
      }

      if (customPanel instanceof ViewStub) {
        customPanel = ((ViewStub) customPanel).inflate();
      }

      return (ViewGroup) customPanel;
    }
  }

  public static void updateScrollIndicators(ViewGroup content, View topIndicator, View bottomIndicator) {
    int bottomVisibility = View.INVISIBLE;
    if (topIndicator != null) {
      int topVisibility;
      if (content.canScrollVertically(-1)) {
        topVisibility = View.VISIBLE;
      } else {
        topVisibility = View.INVISIBLE;
      }

      topIndicator.setVisibility(topVisibility);
    }

    if (bottomIndicator != null) {
      if (content.canScrollVertically(1)) {
        bottomVisibility = View.VISIBLE;
      }

      bottomIndicator.setVisibility(bottomVisibility);
    }

  }
}
