package com.garreza.peach.adapter;

import android.view.View;

import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;

/** A hot word of the search screen (gridType 17). */
public class SearchWordHolder extends VodBaseHolder
{
    public SearchWordHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void bind(Kv item)
    {
        setText(R.id.txtTitle, item.getStr("word"));
    }
}
