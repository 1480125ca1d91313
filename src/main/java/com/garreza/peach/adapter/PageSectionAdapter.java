/*
 * Adapter over the sections that PageDataPresenter provides: getCount gives the number of rows and
 * getSection(position) gives the section Kv or null. Null sections become placeholder rows of view
 * type 1. Other sections become SectionHolders, each hosting a horizontal TvRecyclerView of poster
 * tiles. Each section's inner adapter and item listener are created fresh at bind time over that
 * section's list, and the shared FocusBorder is passed through to the listener.
 */
package com.garreza.peach.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garreza.peach.R;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.listener.KvRecyclerViewItemListener;
import com.garreza.peach.presenter.PageDataPresenter;
import com.garreza.peach.utils.CommonUtils;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

/**
 * The sections of a site's page: each a label over a row of its items (poster tiles); an item's click runs
 * its onClick. Empty places (past the last section) are rows of no height.
 */
public class PageSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final PageDataPresenter presenter;
    private final FocusBorder border;

    public PageSectionAdapter(PageDataPresenter presenter, FocusBorder border)
    {
        this.presenter = presenter;
        this.border = border;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 1 means no section and type 0 means a section; onCreateViewHolder depends on this
        // same mapping.
        return presenter.getSection(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == 1)
        {
            return new PlaceholderAdapter(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_placeholder, parent, false));
        }
        return new SectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_page_section, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Placeholder rows have nothing to bind, so only SectionHolders are bound.
        if(holder instanceof SectionHolder)
        {
            ((SectionHolder) holder).bind(presenter.getSection(position));
        }
    }

    @Override
    public int getItemCount()
    {
        // Every position up to this count is asked for through getSection, and a null answer
        // becomes a placeholder.
        return presenter.getCount();
    }

    class SectionHolder extends RecyclerView.ViewHolder
    {
        final TextView txtLabel;
        final TvRecyclerView trvItems;

        SectionHolder(View view)
        {
            super(view);
            txtLabel = view.findViewById(R.id.txtLabel);
            trvItems = view.findViewById(R.id.trvItems);
            // Set once per holder in the constructor rather than on each bind.
            trvItems.setSpacingWithMargins(0, 20);
        }

        void bind(Kv section)
        {
            txtLabel.setText(section.getStr("label"));
            // The list may be null; the inner getItemCount then reports no items.
            final List<Kv> items = section.getAsKvList("list");
            // Replaced on each bind so clicks index into the current section's list, not the list
            // of the section this reused holder showed before.
            trvItems.setOnItemListener(new KvRecyclerViewItemListener(items, border));
            // A new inner adapter for each bind keeps the row tied to this section's items.
            trvItems.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>()
            {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
                {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_movie_content, parent, false);
                    // Forces each tile to 140 dp converted to pixels, so all tiles in a row have
                    // the same width whatever the layout declares.
                    view.getLayoutParams().width = CommonUtils.dip2px(parent.getContext(), 140f);
                    return new VodContentAdapter(view);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
                {
                    ((VodContentAdapter) holder).bind(items.get(position));
                }

                @Override
                public int getItemCount()
                {
                    // A null list shows an empty row.
                    return items == null ? 0 : items.size();
                }
            });
        }
    }
}
