// Stand-in for TvRecyclerView's SpannableGridLayoutManager (com.owen:tv-recyclerview is not on Maven Central):
// a grid of square cells (numColumns across a vertical grid, numRows down a horizontal one); each item
// covers LayoutParams.colSpan x rowSpan cells, placed where those lanes end first.
package com.owen.tvrecyclerview.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.owen.tvrecyclerview.TwoWayLayoutManager;

public class SpannableGridLayoutManager extends TwoWayLayoutManager {
    public SpannableGridLayoutManager(Orientation orientation, int numColumns, int numRows) {
        super(orientation, numColumns, numRows);
    }

    @Override
    protected int getLaneSpan(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return canScrollVertically() ? lp.colSpan : lp.rowSpan;
    }

    @Override
    protected int getLength(View child, int laneSize) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return laneSize * Math.max(1, canScrollVertically() ? lp.rowSpan : lp.colSpan);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    protected RecyclerView.LayoutParams newLayoutParams(ViewGroup.LayoutParams source) {
        return new LayoutParams(source);
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public int rowSpan = 1;
        public int colSpan = 1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
