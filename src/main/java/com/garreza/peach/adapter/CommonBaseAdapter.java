package com.garreza.peach.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garreza.peach.Process.EventProcess;
import com.garreza.peach.R;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.CommonLayoutBlock;
import com.garreza.peach.entity.CommonLayoutModel;

import java.util.List;

/**
 * The blocks of a layout page: one CommonBaseHolder per block, its view type the block's type
 * (CommonLayoutBlock). Subclasses bind, sizing each block by its row and col.
 */
public abstract class CommonBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected final List<CommonLayoutModel> models;
    protected final FocusBorder border;

    public CommonBaseAdapter(List<CommonLayoutModel> models, FocusBorder focusBorder, EventProcess eventProcess)
    {
        this.models = models;
        this.border = focusBorder;
    }

    @Override
    public int getItemViewType(int position)
    {
        return CommonLayoutBlock.getViewType(models.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new CommonBaseHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_common_block, parent, false), border);
    }

    @Override
    public int getItemCount()
    {
        return models == null ? 0 : models.size();
    }
}
