// Stand-in for TvRecyclerView's StaggeredGridLayoutManager (com.owen:tv-recyclerview is not on Maven Central):
// lanes (numColumns across a vertical grid, numRows down a horizontal one); each item covers
// LayoutParams.span lanes where they end first and keeps its own length.
package com.owen.tvrecyclerview.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.owen.tvrecyclerview.TwoWayLayoutManager;

public class StaggeredGridLayoutManager extends TwoWayLayoutManager {
    public StaggeredGridLayoutManager(Orientation orientation, int numColumns, int numRows) {
        super(orientation, numColumns, numRows);
    }

    @Override
    protected int getLaneSpan(View child) {
        return ((LayoutParams) child.getLayoutParams()).span;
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
        public int span = 1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
