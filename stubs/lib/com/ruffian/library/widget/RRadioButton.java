// Stand-in for RWidgetHelper's RRadioButton (com.ruffian.library is not on Maven Central): a plain
// RadioButton; its look comes from the layout's standard attributes.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RRadioButton extends RadioButton {
    public RRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
