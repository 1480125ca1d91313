/*
 * Shows a short or long toast from any thread, using the application context.
 */
package com.garreza.peach.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garreza.peach.MainApp;

public class ToastUtil {

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        // Off the main thread, the toast is posted to the main looper and appears only after this
        // method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MainApp.getContext(), msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainApp.getContext(), msg, duration).show();
                }
            });
        }
    }
}
