// Stand-in for YCDialogLib's ToastUtils (cn.yc:YCDialogLib is not on Maven Central), with the names the app
// calls: showRoundRectToast(text) shows a toast, showRoundRectToast(title, message) shows the two as two
// lines. Any thread.
package com.pedaily.yc.ycdialoglib.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public class ToastUtils {
    public static void showRoundRectToast(CharSequence text) {
        show(text);
    }

    public static void showRoundRectToast(CharSequence title, CharSequence message) {
        show(title + "\n" + message);
    }

    private static void show(final CharSequence text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
