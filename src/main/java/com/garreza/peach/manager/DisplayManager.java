/*
 * Scales views laid out for a design screen to the real screen. setDesignSize and setScale set the
 * static inputs, init derives the shared factor from the screen metrics, and scaleSize and
 * scaleView apply that factor. Because of this, init must run after the setters and before any
 * scaling; until then factor is 1 and sizes pass unchanged.
 */
package com.garreza.peach.manager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales layouts made for the design screen (designWidth x designHeight pixels at density
 * {@code scale}) to this screen: a size of n dp becomes n * scale * min(screen / design) pixels.
 */
public class DisplayManager {

    private static int designWidth = 1920;
    private static int designHeight = 1080;
    private static float scale = 1.0f;
    private static float factor = 1.0f;

    public static void setDesignSize(int width, int height) {
        designWidth = width;
        designHeight = height;
    }

    public static void setScale(float s) {
        scale = s;
    }

    public static void init(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        float ratio = Math.min(dm.widthPixels / (float) designWidth, dm.heightPixels / (float) designHeight);
        // Layout sizes arrive already multiplied by density, so dividing density out here turns n
        // dp into n * ratio * scale pixels. For example, 100 dp at density 2 is 200 px; on a
        // 3840x2160 screen (ratio 2) with scale 1 the factor is 2 * 1 / 2 = 1, leaving 200 px =
        // 100 * 2 * 1.
        factor = ratio * scale / dm.density;
    }

    public static int scaleSize(int px) {
        // Zero and negative values pass unchanged, which keeps MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) working.
        if (px <= 0) return px;
        // A positive size never rounds down to 0: 1 px with factor 0.4 still gives 1.
        return Math.max(1, Math.round(px * factor));
    }

    public static void scaleView(View view) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = scaleSize(lp.width);
            lp.height = scaleSize(lp.height);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(scaleSize(mlp.leftMargin), scaleSize(mlp.topMargin), scaleSize(mlp.rightMargin), scaleSize(mlp.bottomMargin));
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(scaleSize(view.getPaddingLeft()), scaleSize(view.getPaddingTop()), scaleSize(view.getPaddingRight()), scaleSize(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // getTextSize is in pixels, so the new size is set in pixels too, keeping density from
            // being applied a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * factor);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses into every child, so calling this twice on the same tree scales it twice.
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleView(group.getChildAt(i));
            }
        }
    }
}
