/*
 * Holder whose whole view is a TextView showing a type name, yellow when the focused flag is true
 * and white otherwise.
 */
package com.garreza.peach.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * A classify of VideoListActivity's type list; the selected one is marked.
 */
public class MovieTypeAdapter extends RecyclerView.ViewHolder
{
    private final TextView txtType;

    public MovieTypeAdapter(View view)
    {
        super(view);
        // The cast requires the root of the inflated item layout to be a TextView.
        txtType = (TextView) view;
    }

    public void bind(boolean focused, String text)
    {
        txtType.setText(text);
        txtType.setTextColor(focused ? Color.YELLOW : Color.WHITE);
    }
}
