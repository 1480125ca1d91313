// Stand-in for YCDialogLib's ViewLoading (cn.yc:YCDialogLib is not on Maven Central): one loading dialog
// at a time, a spinner with a message; show replaces the one shown, dismiss closes it.
package com.pedaily.yc.ycdialoglib.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewLoading {
    private static Dialog dialog;

    public static void show(Context context, String message) {
        dismiss(context);
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(40, 30, 40, 30);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(30, 0, 0, 0);
        box.addView(text);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(box);
        dialog.show();
    }

    public static void dismiss(Context context) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            // its activity is already gone
        }
        dialog = null;
    }
}
