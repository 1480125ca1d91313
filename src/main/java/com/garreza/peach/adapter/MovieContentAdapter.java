package com.garreza.peach.adapter;

import android.view.View;

import com.garreza.peach.entity.MediaGrid;

/**
 * A tile of VideoListActivity's content: poster and title of a MediaGrid.
 */
public class MovieContentAdapter extends VodContentAdapter
{
    public MovieContentAdapter(View view)
    {
        super(view);
    }

    public void bind(MediaGrid grid)
    {
        show(grid.getImage(), grid.getTitle(), null);
    }
}
