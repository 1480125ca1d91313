package com.garreza.peach.listener;

import android.content.Context;
import android.view.View;

import com.garreza.peach.Process.EventProcess;
import com.garreza.peach.entity.CommonLayoutModel;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

/**
 * Item listener of a layout page: a click runs the block's onClick through the page's EventProcess
 * (the blocks' holders move the border themselves).
 */
public class CommonRecyclerViewItemListener extends SimpleOnItemListener
{
    private final List<CommonLayoutModel> models;
    private final EventProcess eventProcess;

    public CommonRecyclerViewItemListener(List<CommonLayoutModel> models, Context context, EventProcess eventProcess)
    {
        this.models = models;
        this.eventProcess = eventProcess;
    }

    @Override
    public void onItemClick(TvRecyclerView parent, View itemView, int position)
    {
        if(position >= 0 && position < models.size())
        {
            eventProcess.process(models.get(position).getOnClick());
        }
    }
}
