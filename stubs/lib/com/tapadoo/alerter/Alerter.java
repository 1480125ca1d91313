// Stand-in for Tapadoo's Alerter (the support-library versions are not on Maven Central), with the names the
// app calls: create(activity), setTitle, setText, setBackgroundColorRes, setDuration (ms), setOnHideListener,
// then show() shows a bar over the top of the activity until the duration ends.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Alerter {
    private final Activity activity;
    private String title, text;
    private int colorRes;
    private long duration = 3000L;
    private OnHideAlertListener listener;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alerter setText(String text) {
        this.text = text;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public Alerter setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Alerter setOnHideListener(OnHideAlertListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Unlike Alerter, whose create removes any alert already showing and whose bar hides when
     * tapped, this stub stacks each new bar over earlier ones and removes a bar only when its
     * duration ends.
     */
    public void show() {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setPadding(48, 32, 48, 32);
        bar.setBackgroundColor(colorRes != 0 ? activity.getResources().getColor(colorRes) : Color.DKGRAY);
        for (int i = 0; i < 2; i++) {
            String line = i == 0 ? title : text;
            if (line != null) {
                TextView view = new TextView(activity);
                view.setText(line);
                view.setTextColor(Color.WHITE);
                view.setTypeface(null, i == 0 ? Typeface.BOLD : Typeface.NORMAL);
                bar.addView(view);
            }
        }
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(bar);
                if (listener != null) {
                    listener.onHide();
                }
            }
        }, duration);
    }
}
