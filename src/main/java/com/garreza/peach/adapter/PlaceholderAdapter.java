package com.garreza.peach.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An empty row of the detail page, for a section it cannot show.
 */
public class PlaceholderAdapter extends RecyclerView.ViewHolder
{
    public PlaceholderAdapter(View itemView)
    {
        super(itemView);
    }
}
