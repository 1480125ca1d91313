// Stand-in for RWidgetHelper's RLinearLayout (com.ruffian.library is not on Maven Central): a plain
// LinearLayout; its look comes from the layout's standard attributes.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RLinearLayout extends LinearLayout {
    public RLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
