// Stand-in for TvRecyclerView's ListLayoutManager (com.owen:tv-recyclerview is not on Maven Central):
// one lane, each item as long as it measures.
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.owen.tvrecyclerview.TwoWayLayoutManager;

public class ListLayoutManager extends TwoWayLayoutManager {
    public ListLayoutManager(Context context, Orientation orientation) {
        super(orientation, 1);
    }

    @Override
    protected int getLaneSpan(View child) {
        return 1;
    }

    @Override
    protected int getLength(View child, int laneSize) {
        return -1;
    }

    @Override
    protected RecyclerView.LayoutParams newLayoutParams(ViewGroup.LayoutParams source) {
        return new RecyclerView.LayoutParams(source);
    }
}
