// Stand-in for zhy's PercentLinearLayout (com.zhy:percent-support-extends is not on Maven Central): a plain
// LinearLayout; its children size themselves with the standard attributes (weights).
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {
    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
