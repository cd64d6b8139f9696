/*
 * A MarginLayoutParams subtype that adds no fields or behavior of its own; its three constructors
 * pass XML attributes, a fixed width and height, or existing params straight to the superclass.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtendedMarginParams extends ViewGroup.MarginLayoutParams {
    public ExtendedMarginParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ExtendedMarginParams(int width, int height) {
        super(width, height);
    }

    public ExtendedMarginParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }
}
