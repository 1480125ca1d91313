// Stand-in for TvRecyclerView's TwoWayLayoutManager (com.owen:tv-recyclerview is not on Maven Central).
// Lays items out in lanes (the columns of a vertical list, the rows of a horizontal one): each item
// takes its lane span where those lanes end first, and is as long as the subclass says (or measures).
package com.owen.tvrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps one cell per laid-out position (its lane, lane span, and start and length along the scroll
 * axis) plus a scroll offset. Items are placed in position order into the run of lanes whose
 * furthest end is lowest, the leftmost on a tie. An adapter change drops the cells from the first
 * changed position on and rebuilds the lane ends from the cells kept; a change of cross size drops
 * them all. A scroll to a position is only recorded, and is applied at the next layout: cells are
 * placed up to that position, then the offset either puts its start pendingOffset from the top or
 * moves just enough to show it. A scroll by a distance cancels a recorded one. fill places items
 * until half a screen past the view and clamps the offset to the content's end once every item is
 * placed. It then attaches the on-screen items before those in the half-screen margin, and keeps
 * the focused item attached even outside that margin.
 */
public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager {
    public enum Orientation { HORIZONTAL, VERTICAL }

    private final boolean vertical;
    private final int lanes;
    private final int[] laneEnd;
    private final List<int[]> cells = new ArrayList<>(); // per position: lane, lane span, start, length
    private int offset, crossSize = -1, pending = -1, pendingOffset;
    private boolean pendingExact;

    /** numColumns lanes across a vertical list, numRows down a horizontal one. */
    protected TwoWayLayoutManager(Orientation orientation, int numColumns, int numRows) {
        vertical = orientation != Orientation.HORIZONTAL;
        this.lanes = Math.max(1, vertical ? numColumns : numRows);
        laneEnd = new int[this.lanes];
    }

    /** Lanes the bound item takes. */
    protected int getLaneSpan(View child) {
        return 1;
    }

    /** Length of the bound item along the scroll axis for this lane size, or -1 to measure it. */
    protected int getLength(View child, int laneSize) {
        return -1;
    }

    protected RecyclerView.LayoutParams newLayoutParams(ViewGroup.LayoutParams source) {
        return new RecyclerView.LayoutParams(source);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT, match = ViewGroup.LayoutParams.MATCH_PARENT;
        return generateLayoutParams(new ViewGroup.LayoutParams(vertical ? match : wrap, vertical ? wrap : match));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return generateLayoutParams(new ViewGroup.MarginLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams source) {
        RecyclerView.LayoutParams lp = newLayoutParams(source);
        if (source instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) source;
            lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        return lp;
    }

    @Override
    public boolean canScrollVertically() {
        return vertical;
    }

    @Override
    public boolean canScrollHorizontally() {
        return !vertical;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public void scrollToPosition(int position) {
        scrollTo(position, 0, false);
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        scrollTo(position, offset, true);
    }

    // focus moves scroll at once, so a moved item is where it ends up when its listener runs
    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                 boolean focusedChildVisible) {
        return super.requestChildRectangleOnScreen(parent, child, rect, true, focusedChildVisible);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        invalidate(0);
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        invalidate(positionStart);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        invalidate(positionStart);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        invalidate(positionStart);
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        invalidate(Math.min(from, to));
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        invalidate(0);
        offset = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            invalidate(0);
            offset = 0;
            return;
        }
        int cross = vertical ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
        if (cross != crossSize) {
            crossSize = cross;
            invalidate(0);
        }
        invalidate(getItemCount());
        fill(recycler, false);
    }

    private int mainSize() {
        return vertical ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void scrollTo(int position, int offset, boolean exact) {
        pending = position;
        pendingOffset = offset;
        pendingExact = exact;
        requestLayout();
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        int old = offset;
        pending = -1; // a newer scroll wins over a scroll to a position not laid out yet
        offset = Math.max(0, offset + delta);
        fill(recycler, true);
        return offset - old;
    }

    private void invalidate(int from) {
        if (from >= cells.size()) {
            return;
        }
        cells.subList(from, cells.size()).clear();
        Arrays.fill(laneEnd, 0);
        for (int[] c : cells) {
            for (int l = c[0]; l < c[0] + c[1]; l++) {
                laneEnd[l] = Math.max(laneEnd[l], c[2] + c[3]);
            }
        }
    }

    private boolean visible(int[] c, int margin) {
        return c[2] + c[3] > offset - margin && c[2] < offset + mainSize() + margin;
    }

    /** Binds and places the next unplaced item; keeps its view when it shows, else recycles it. */
    private void place(RecyclerView.Recycler recycler, SparseArray<View> fresh, int margin) {
        int p = cells.size(), laneSize = crossSize / lanes;
        View v = recycler.getViewForPosition(p);
        int span = Math.min(lanes, Math.max(1, getLaneSpan(v)));
        int length = measure(v, span * laneSize, getLength(v, laneSize));
        int lane = 0, start = Integer.MAX_VALUE;
        for (int l = 0; l + span <= lanes; l++) {
            int s = 0;
            for (int i = l; i < l + span; i++) {
                s = Math.max(s, laneEnd[i]);
            }
            if (s < start) {
                start = s;
                lane = l;
            }
        }
        for (int i = lane; i < lane + span; i++) {
            laneEnd[i] = start + length;
        }
        int[] c = {lane, span, start, length};
        cells.add(c);
        if (pending < 0 && visible(c, margin)) {
            fresh.put(p, v);
        } else {
            recycler.recycleView(v);
        }
    }

    private int measure(View v, int cross, int length) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
        Rect r = new Rect();
        calculateItemDecorationsForChild(v, r);
        int hm = r.left + r.right + lp.leftMargin + lp.rightMargin, vm = r.top + r.bottom + lp.topMargin + lp.bottomMargin;
        int cm = vertical ? hm : vm, mm = vertical ? vm : hm, own = vertical ? lp.height : lp.width;
        int crossSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, cross - cm), View.MeasureSpec.EXACTLY);
        int mainSpec = length >= 0 ? View.MeasureSpec.makeMeasureSpec(Math.max(0, length - mm), View.MeasureSpec.EXACTLY)
                : own >= 0 ? View.MeasureSpec.makeMeasureSpec(own, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (vertical) {
            v.measure(crossSpec, mainSpec);
        } else {
            v.measure(mainSpec, crossSpec);
        }
        return length >= 0 ? length : (vertical ? v.getMeasuredHeight() : v.getMeasuredWidth()) + mm;
    }

    private void fill(RecyclerView.Recycler recycler, boolean scrolling) {
        View focused = getFocusedChild();
        int focusedPosition = focused == null ? -1 : getPosition(focused);
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount(), extent = mainSize(), margin = extent / 2;
        if (crossSize <= 0 || extent <= 0) {
            return;
        }
        SparseArray<View> fresh = new SparseArray<>();
        if (pending >= count) {
            pending = -1;
        }
        while (pending >= cells.size()) {
            place(recycler, fresh, margin);
        }
        if (pending >= 0) {
            int[] c = cells.get(pending);
            if (pendingExact) {
                offset = c[2] - pendingOffset;
            } else if (c[2] < offset) {
                offset = c[2];
            } else if (c[2] + c[3] > offset + extent) {
                offset = c[2] + c[3] - extent;
            }
            pending = -1;
        }
        while (cells.size() < count && (cells.isEmpty() || cells.get(cells.size() - 1)[2] < offset + extent + margin)) {
            place(recycler, fresh, margin);
        }
        if (cells.size() == count) {
            int end = 0;
            for (int e : laneEnd) {
                end = Math.max(end, e);
            }
            offset = Math.min(offset, Math.max(0, end - extent));
        }
        offset = Math.max(0, offset);
        // on-screen items first (focus that falls back to the first child lands on one of them);
        // the focused item stays until focus moves
        int laneSize = crossSize / lanes;
        for (int pass = 0; pass < 2; pass++) {
            for (int p = 0; p < cells.size(); p++) {
                int[] c = cells.get(p);
                if (visible(c, 0) != (pass == 0) || !visible(c, margin) && p != focusedPosition) {
                    continue;
                }
                View v = fresh.get(p);
                fresh.remove(p);
                if (v == null) {
                    v = recycler.getViewForPosition(p);
                    measure(v, c[1] * laneSize, getLength(v, laneSize) < 0 ? -1 : c[3]);
                }
                addView(v);
                int cs = c[0] * laneSize, ms = c[2] - offset;
                int left = getPaddingLeft() + (vertical ? cs : ms), top = getPaddingTop() + (vertical ? ms : cs);
                layoutDecoratedWithMargins(v, left, top, left + (vertical ? c[1] * laneSize : c[3]), top + (vertical ? c[3] : c[1] * laneSize));
            }
        }
        for (int i = 0; i < fresh.size(); i++) {
            recycler.recycleView(fresh.valueAt(i));
        }
        if (scrolling) {
            for (RecyclerView.ViewHolder h : new ArrayList<>(recycler.getScrapList())) {
                recycler.recycleView(h.itemView);
            }
        }
    }
}
