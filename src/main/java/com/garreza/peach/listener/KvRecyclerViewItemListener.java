/*
 * Ties a TvRecyclerView of Kv items to a focus border and to EventProcess. Selecting an item moves
 * the border onto it, and clicking an item runs that item's onClick Kv.
 */
package com.garreza.peach.listener;

import android.view.View;

import com.garreza.peach.Process.EventProcess;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.utils.CommonUtils;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

/**
 * Item listener of a list of Kv items: selection moves the border onto the item, a click runs the
 * item's onClick.
 */
public class KvRecyclerViewItemListener extends SimpleOnItemListener
{
    private final List<Kv> items;
    private final FocusBorder focusBorder;

    public KvRecyclerViewItemListener(List<Kv> items, FocusBorder focusBorder)
    {
        this.items = items;
        this.focusBorder = focusBorder;
    }

    @Override
    public void onItemSelected(TvRecyclerView parent, View itemView, int position)
    {
        CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, 0f);
    }

    @Override
    public void onItemClick(TvRecyclerView parent, View itemView, int position)
    {
        // A position outside the list, such as a negative one, is ignored rather than raising
        // IndexOutOfBoundsException.
        if(position >= 0 && position < items.size())
        {
            // A new EventProcess is built on the clicked list view for each click, so nothing is
            // kept between clicks.
            new EventProcess(parent).process(items.get(position).getAsKv("onClick"));
        }
    }
}
