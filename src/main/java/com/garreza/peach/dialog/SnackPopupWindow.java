/*
 * Builds the whole confirm popup in code: a vertical column of icon, message and a row of two
 * buttons on a dark, slightly transparent background. Instances come only from
 * SnackPopupWindowBuilder. Callers set the message, an optional icon and both click listeners,
 * then call show with a view of the window they want it over. A button click only runs its
 * listener.
 */
package com.garreza.peach.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garreza.peach.utils.CommonUtils;

/**
 * A centred confirm box: an optional icon, a message and the buttons 确定 / 取消.
 */
public class SnackPopupWindow extends PopupWindow {

    private final ImageView imgIcon;
    private final TextView txtMessage;
    private final Button btnConfirm;
    private final Button btnCancel;

    private SnackPopupWindow(Context ctx) {
        super(ctx);
        // This is 24 dp in pixels. It serves as the outer padding, with half of it above the
        // message and all of it below.
        int pad = CommonUtils.dip2px(ctx, 24);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xE0202020);
        imgIcon = new ImageView(ctx);
        // Hidden and taking no space until setIcon gives it an image.
        imgIcon.setVisibility(View.GONE);
        root.addView(imgIcon, new LinearLayout.LayoutParams(CommonUtils.dip2px(ctx, 64), CommonUtils.dip2px(ctx, 64)));
        txtMessage = new TextView(ctx);
        txtMessage.setTextColor(Color.WHITE);
        txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        txtMessage.setPadding(0, pad / 2, 0, pad);
        root.addView(txtMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(ctx);
        btnConfirm = new Button(ctx);
        btnConfirm.setText("确定");
        btnCancel = new Button(ctx);
        btnCancel.setText("取消");
        buttons.addView(btnConfirm);
        buttons.addView(btnCancel);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable, so the popup receives key events and its buttons can take D-pad focus.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setMessage(String message) {
        txtMessage.setText(message);
    }

    public void setIcon(int resId) {
        imgIcon.setImageResource(resId);
        imgIcon.setVisibility(View.VISIBLE);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        btnCancel.setOnClickListener(listener);
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // Focus goes to 确定 after the window is shown, once its views are attached, so a centre
        // press confirms by default.
        btnConfirm.requestFocus();
    }

    public static class SnackPopupWindowBuilder {
        private final Context context;

        public SnackPopupWindowBuilder(Context context) {
            this.context = context;
        }

        public SnackPopupWindow build() {
            return new SnackPopupWindow(context);
        }
    }
}
