/*
 * Draws a stroked, rounded rectangle as a view inside the activity's content frame and places it
 * with layout margins. Builder converts the border and shadow sizes to pixels. The constructor
 * sets up the paint and attaches the view. onMoveFocusBorder sizes and places it around a target,
 * optionally scaled about the target's centre, and onDraw strokes a rectangle inset from the
 * view's own bounds.
 */
package com.garreza.peach.border;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A rounded frame drawn over the activity's content, moved onto the focused view.
 */
public class FocusBorder extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * In pixels, already converted by Builder.build.
     */
    private final float borderWidth;
    private final float shadowWidth;
    private final ViewGroup content;
    private float radius;

    private FocusBorder(Activity activity, Builder b) {
        super(activity);
        content = activity.findViewById(android.R.id.content);
        borderWidth = b.borderWidth;
        shadowWidth = b.shadowWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(b.borderColor);
        paint.setStrokeWidth(borderWidth);
        if (shadowWidth > 0) {
            // Paint shadow layers on shapes are drawn only by the software pipeline, so the view
            // switches to a software layer when a shadow is wanted.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            paint.setShadowLayer(shadowWidth, 0, 0, b.shadowColor);
        }
        setFocusable(false);
        // Starts as a 0 × 0 view at the top left; onDraw skips drawing until it has a size.
        content.addView(this, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void onMoveFocusBorder(View view, float scale, float radius) {
        // Reattaches if it was removed, and raises itself when another view was added after it, so
        // it draws above the target.
        if (getParent() == null) {
            content.addView(this, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
        } else if (content.indexOfChild(this) != content.getChildCount() - 1) {
            bringToFront();
        }
        int[] target = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(target);
        content.getLocationInWindow(origin);
        float w = view.getWidth() * scale;
        float h = view.getHeight() * scale;
        float pad = borderWidth + shadowWidth;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.width = Math.round(w + 2 * pad);
        lp.height = Math.round(h + 2 * pad);
        // Example: a 100 × 50 view at window (200, 300), content at (0, 40), scale 1.1, border 2
        // px and no shadow give w 110, h 55, pad 2, size 114 × 59, left 200 − 5 − 2 = 193 and top
        // 260 − 2.5 − 2 = 255.5, rounded to 256.
        lp.leftMargin = Math.round(target[0] - origin[0] - (w - view.getWidth()) / 2 - pad);
        lp.topMargin = Math.round(target[1] - origin[1] - (h - view.getHeight()) / 2 - pad);
        this.radius = radius * scale;
        setLayoutParams(lp);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so insetting by half its width plus the shadow keeps
        // both inside the view.
        float inset = shadowWidth + borderWidth / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (rect.width() > 0 && rect.height() > 0) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    public static class Builder {
        private int borderColor = Color.WHITE;
        private int shadowColor = Color.TRANSPARENT;
        private float borderWidth;
        private float shadowWidth;
        private int borderUnit = TypedValue.COMPLEX_UNIT_DIP;
        private int shadowUnit = TypedValue.COMPLEX_UNIT_DIP;
        /**
         * Defaults are a 2 dip white border and no shadow, so the constructor adds no shadow
         * layer.
         */
        private float borderValue = 2;
        private float shadowValue;

        public Builder asColor() {
            return this;
        }

        public Builder borderColor(int color) {
            borderColor = color;
            return this;
        }

        public Builder borderWidth(int unit, float width) {
            borderUnit = unit;
            borderValue = width;
            return this;
        }

        public Builder shadowColor(int color) {
            shadowColor = color;
            return this;
        }

        public Builder shadowWidth(int unit, float width) {
            shadowUnit = unit;
            shadowValue = width;
            return this;
        }

        public FocusBorder build(Activity activity) {
            borderWidth = TypedValue.applyDimension(borderUnit, borderValue, activity.getResources().getDisplayMetrics());
            shadowWidth = TypedValue.applyDimension(shadowUnit, shadowValue, activity.getResources().getDisplayMetrics());
            return new FocusBorder(activity, this);
        }
    }
}
