// Stand-in for RWidgetHelper's RTextView (com.ruffian.library is not on Maven Central), with the names the
// app calls: getHelper() is the helper (this view), setIconNormal(drawable) sets the icon left of the text.
package com.ruffian.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class RTextView extends TextView {
    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTextView getHelper() {
        return this;
    }

    public RTextView setIconNormal(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return this;
    }
}
