// Stand-in for com.owen.tvrecyclerview.widget.TvRecyclerView (com.owen:tv-recyclerview is not on Maven Central).
// A RecyclerView for remote-control use: item selection (focus) and click listener, load-more near the end,
// spacing between items. Its layout manager comes from the layout's app attributes, declared in the app's res:
// tv_layoutManager (ListLayoutManager, SpannableGridLayoutManager, StaggeredGridLayoutManager), tv_numColumns,
// tv_numRows, with android:orientation.
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;

import com.owen.tvrecyclerview.TwoWayLayoutManager;

public class TvRecyclerView extends RecyclerView {
    private static final int LOAD_AHEAD = 4;

    public interface OnItemListener {
        void onItemPreSelected(TvRecyclerView parent, View itemView, int position);

        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnItemListener itemListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean hasMoreData = true, loadingMore, focusing;
    private int pendingSelection = -1;
    private ItemDecoration spacing;
    private final OnClickListener clicker = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemClick(TvRecyclerView.this, v, getChildAdapterPosition(v));
            }
        }
    };

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // a changed item is bound again in its own view, which keeps the focus
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        String manager = attr(context, attrs, "tv_layoutManager");
        if (manager == null) {
            return;
        }
        String o = attr(context, attrs, android.R.attr.orientation);
        TwoWayLayoutManager.Orientation orientation = "0".equals(o) || "horizontal".equals(o)
                ? TwoWayLayoutManager.Orientation.HORIZONTAL : TwoWayLayoutManager.Orientation.VERTICAL;
        int columns = number(context, attrs, "tv_numColumns"), rows = number(context, attrs, "tv_numRows");
        setLayoutManager(manager.endsWith("ListLayoutManager") ? new ListLayoutManager(context, orientation)
                : manager.endsWith("StaggeredGridLayoutManager") ? new StaggeredGridLayoutManager(orientation, columns, rows)
                : new SpannableGridLayoutManager(orientation, columns, rows));
    }

    private static String attr(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return id == 0 ? null : attr(context, attrs, id);
    }

    private static String attr(Context context, AttributeSet attrs, int id) {
        if (attrs == null) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {id});
        String value = a.getString(0);
        a.recycle();
        return value;
    }

    private static int number(Context context, AttributeSet attrs, String name) {
        String value = attr(context, attrs, name);
        return value == null ? 1 : Integer.parseInt(value.trim());
    }

    public void setOnItemListener(OnItemListener listener) {
        itemListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Sets the adapter; focus leaving the removed items may not scroll the list meanwhile. */
    @Override
    public void setAdapter(Adapter adapter) {
        int focusability = getDescendantFocusability();
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        super.setAdapter(adapter);
        setDescendantFocusability(focusability);
    }

    /** Sets the adapter; with requestLayout the list is laid out again at once. */
    public void setAdapter(Adapter adapter, boolean requestLayout) {
        setAdapter(adapter);
        if (requestLayout) {
            requestLayout();
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    /** Space between items: half of it on each side of every item. */
    public void setSpacingWithMargins(final int verticalSpace, final int horizontalSpace) {
        if (spacing != null) {
            removeItemDecoration(spacing);
        }
        spacing = new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect out, View view, RecyclerView parent, State state) {
                out.set(horizontalSpace / 2, verticalSpace / 2, horizontalSpace - horizontalSpace / 2, verticalSpace - verticalSpace / 2);
            }
        };
        addItemDecoration(spacing);
    }

    /** Focuses the item at position, scrolling to it first when it is not laid out. */
    public void setSelection(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        pendingSelection = -1;
        if (holder != null) {
            holder.itemView.requestFocus();
        } else {
            pendingSelection = position;
            scrollToPosition(position);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingSelection >= 0) {
            ViewHolder holder = findViewHolderForAdapterPosition(pendingSelection);
            pendingSelection = -1;
            if (holder != null) {
                holder.itemView.requestFocus();
            }
        }
    }

    /**
     * The requestFocus argument is ignored in this stub, so the item at position is only scrolled
     * to and never focused, whereas TvRecyclerView also focuses it when requestFocus is true.
     */
    public void scrollToPositionWithOffset(int position, int offset, boolean requestFocus) {
        ((TwoWayLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        child.setFocusable(true);
        if (!child.hasOnClickListeners()) {
            child.setOnClickListener(clicker);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        View old = getFocusedChild();
        if (focusing) {
            // the child re-attached while the scroll to show it lays out
            super.requestChildFocus(child, focused);
            return;
        }
        focusing = true;
        try {
            super.requestChildFocus(child, focused);
        } finally {
            focusing = false;
        }
        if (itemListener != null && old != child) {
            if (old != null) {
                itemListener.onItemPreSelected(this, old, getChildAdapterPosition(old));
            }
            itemListener.onItemSelected(this, child, getChildAdapterPosition(child));
        }
        checkLoadMore();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        checkLoadMore();
    }

    private void checkLoadMore() {
        LayoutManager lm = getLayoutManager();
        if (loadMoreListener == null || !hasMoreData || loadingMore || getAdapter() == null || lm == null || lm.getChildCount() == 0) {
            return;
        }
        int last = 0;
        for (int i = 0; i < lm.getChildCount(); i++) {
            last = Math.max(last, getChildAdapterPosition(lm.getChildAt(i)));
        }
        if (last >= getAdapter().getItemCount() - 1 - LOAD_AHEAD) {
            loadingMore = true;
            post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            });
        }
    }
}
