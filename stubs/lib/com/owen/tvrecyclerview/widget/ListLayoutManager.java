// Stand-in for TvRecyclerView's ListLayoutManager (com.owen:tv-recyclerview is not on Maven Central):
// one lane, each item as long as it measures.
package com.owen.tvrecyclerview.widget;

import android.content.Context;

import com.owen.tvrecyclerview.TwoWayLayoutManager;

public class ListLayoutManager extends TwoWayLayoutManager {
    public ListLayoutManager(Context context, Orientation orientation) {
        super(orientation, 1, 1);
    }
}
