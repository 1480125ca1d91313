package com.garreza.peach.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garreza.peach.Process.EventProcess;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;

import java.util.List;

/**
 * Adapter over a list of Kv items (a null list has no items); each item's gridType picks its
 * holder (VodBaseHolder.create). Subclasses bind.
 */
public abstract class VodBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected List<Kv> mDatas;

    public VodBaseAdapter(List<Kv> list, FocusBorder focusBorder, EventProcess eventProcess)
    {
        this.mDatas = list;
    }

    public Kv getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public int getItemCount()
    {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return getItem(position).getToInt("gridType", 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return VodBaseHolder.create(parent, viewType);
    }
}
