/*
 * Binds one detail-page section into a label and a horizontal TvRecyclerView of tiles. bind stores
 * the section and swaps the items field. The inner ItemAdapter reads that same field for its count
 * and tiles, so one adapter serves every bind. Selecting a tile moves the shared FocusBorder onto
 * it. A click goes through onClick, which picks between an episode play event and the item's own
 * action. For siteList the section's list holds play sources, and the tiles show one chosen
 * source's episodes instead.
 */
package com.garreza.peach.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garreza.peach.R;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.presenter.VodSourcesPresenter;
import com.garreza.peach.rxjava.ClickEvent;
import com.garreza.peach.rxjava.OpenPlayEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.utils.CommonUtils;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the detail page: a section's label and its items (stills, trailers, recommendations,
 * celebrities, or the episodes of the `siteList` section). A click posts the item's `onClick`
 * action as a ClickEvent; an episode posts OpenPlayEvent with its index.
 */
public class VodDetailSectionAdapter extends RecyclerView.ViewHolder
{
    private final TextView txtLabel;
    private final TvRecyclerView tvSectionItems;
    private Kv section;
    private List<Kv> items = new ArrayList<>();

    public VodDetailSectionAdapter(View itemView, final FocusBorder focusBorder)
    {
        super(itemView);
        txtLabel = itemView.findViewById(R.id.txtLabel);
        tvSectionItems = itemView.findViewById(R.id.tvSectionItems);
        tvSectionItems.setOnItemListener(new SimpleOnItemListener()
        {
            @Override
            public void onItemSelected(TvRecyclerView parent, final View itemView, int position)
            {
                // after the page's own list has moved the border onto this row
                itemView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, 0.0f);
                    }
                });
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position)
            {
                onClick(position);
            }
        });
        // Set only once: ItemAdapter is an inner class that reads items, so bind only has to
        // replace the list and notify it.
        tvSectionItems.setAdapter(new ItemAdapter());
    }

    public void bind(Kv section)
    {
        this.section = section;
        List<Kv> list = section.getAsKvList("list");
        // A missing list becomes empty, so neither getItemCount nor the bounds check in onClick
        // meets null.
        items = list == null ? new ArrayList<Kv>() : list;
        String label = section.getStr("label");
        if("siteList".equals(section.getStr("section")))
        {
            // the episodes of the source the player plays: the first that has any
            Kv source = VodSourcesPresenter.playableSource(items, null);
            Kv info = section.getAsKv("info");
            items = source != null ? source.getAsKvList("playList") : new ArrayList<Kv>();
            // The label gains two spaces and the source title, e.g. label L with source title T
            // gives "L  T"; without a source it ends in 暂无播放源.
            label = source != null ? label + "  " + source.getStr("title") : label + "  暂无播放源";
            if(source == null && info != null && info.getStr("image") != null)
            {
                // A single image tile stands in for the episodes; col 35 makes onBindViewHolder
                // show the image with width CommonUtils.dip2px of 35 × 8 = 280.
                items.add(Kv.by("image", info.getStr("image")).set("col", 35));
            }
        }
        txtLabel.setText(label);
        // Needed because ItemAdapter holds no copy of its own; without it the row keeps showing
        // the previous section's tiles.
        tvSectionItems.getAdapter().notifyDataSetChanged();
    }

    private void onClick(int position)
    {
        if(position < 0 || position >= items.size())
        {
            return;
        }
        Kv item = items.get(position);
        Kv onClick = item.getAsKv("onClick");
        // An episode is a siteList item with a url, and its position is its index in the chosen
        // source's playList, since items is that list. The fallback image tile has neither a url
        // nor onClick, so clicking it does nothing.
        if("siteList".equals(section.getStr("section")) && item.getStr("url") != null)
        {
            RxBus2.getInstance().post(new OpenPlayEvent(position));
        }
        else if(onClick != null)
        {
            RxBus2.getInstance().post(new ClickEvent(onClick.getStr("action"), item));
        }
    }

    /**
     * Tiles are built in code with the image as child 0 and the title as child 1; onBindViewHolder
     * finds them by those indexes, so the order must stay.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            Context context = parent.getContext();
            LinearLayout tile = new LinearLayout(context);
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setGravity(Gravity.CENTER_HORIZONTAL);
            SimpleDraweeView image = new SimpleDraweeView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Height 0 with weight 1 lets the image take whatever height the title leaves.
            tile.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            TextView title = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setSingleLine(true);
            title.setPadding(12, 6, 12, 6);
            tile.addView(title);
            return new RecyclerView.ViewHolder(tile)
            {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            Kv item = items.get(position);
            LinearLayout tile = (LinearLayout) holder.itemView;
            SimpleDraweeView image = (SimpleDraweeView) tile.getChildAt(0);
            TextView title = (TextView) tile.getChildAt(1);
            int col = item.getToInt("col", 0);
            // An image needs both a url and a positive col, and col also sets the width, e.g. col
            // 20 passes 160 to CommonUtils.dip2px.
            boolean hasImage = item.getStr("image") != null && col > 0;
            image.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            if(hasImage)
            {
                image.setImageURI(item.getStr("image"));
            }
            String text = item.getStr("title") != null ? item.getStr("title") : item.getStr("name");
            // role follows the title or name after a space, e.g. name N and role R give "N R"; the
            // text hides when neither title nor name is set.
            title.setText(item.getStr("role") != null ? text + " " + item.getStr("role") : text);
            title.setVisibility(text == null ? View.GONE : View.VISIBLE);
            // Text-only tiles get a translucent white fill (alpha 0x33), so they stay visible
            // without an image.
            tile.setBackgroundColor(hasImage ? Color.TRANSPARENT : 0x33FFFFFF);
            // Image tiles take a fixed width and the row's full height; text-only tiles wrap their
            // content.
            tile.setLayoutParams(new RecyclerView.LayoutParams(hasImage ? CommonUtils.dip2px(tile.getContext(), col * 8) : ViewGroup.LayoutParams.WRAP_CONTENT,
                    hasImage ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }
    }
}
