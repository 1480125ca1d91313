/*
 * Fills a site tile with its title and its status, falling back to the description when status is
 * absent.
 */
package com.garreza.peach.adapter;

import android.view.View;
import android.widget.TextView;

import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;

/**
 * A site tile (gridType 30): the site's title over its status (or description).
 */
public class VodDoubleTextHolder extends VodBaseHolder
{
    public VodDoubleTextHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void bind(Kv item)
    {
        bindSite(item, false, false);
    }

    /**
     * focused and selected act apart: selected recolours only the title to key_select, and focused
     * gives the whole tile a translucent white background.
     */
    public void bindSite(Kv item, boolean focused, boolean selected)
    {
        setText(R.id.txtTitle, item.getStr("title"));
        setText(R.id.txtInfo, item.getStr("status") != null ? item.getStr("status") : item.getStr("description"));
        int color = itemView.getResources().getColor(selected ? R.color.key_select : R.color.white);
        ((TextView) itemView.findViewById(R.id.txtTitle)).setTextColor(color);
        itemView.setBackgroundColor(focused ? 0x33FFFFFF : 0);
    }
}
