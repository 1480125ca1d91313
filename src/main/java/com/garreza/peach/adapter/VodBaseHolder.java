/*
 * Base holder for Kv items, and factory for the holder of each gridType. create maps 15, 17, 30
 * and 31 to their own holders and layouts, and any other value to a plain holder on item_vod_text.
 * The plain bind fills title, info and poster only for the views the layout has, through setText's
 * type check, so subclasses with other layouts can reuse it. moveButtons keeps a card's chosen
 * button in the item itself under btnIndex, so the choice survives rebinding.
 */
package com.garreza.peach.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;

/**
 * Holder of one Kv item; the plain one shows the item's image, title and info when its layout has
 * them. create() gives the holder of a gridType.
 */
public class VodBaseHolder extends RecyclerView.ViewHolder
{
    public VodBaseHolder(View itemView)
    {
        super(itemView);
    }

    public static RecyclerView.ViewHolder create(ViewGroup parent, int gridType)
    {
        switch(gridType)
        {
            case 15:
                return new VodHistoryHolder(inflate(parent, R.layout.item_history));
            case 17:
                return new SearchWordHolder(inflate(parent, R.layout.item_search_word));
            case 30:
                return new VodDoubleTextHolder(inflate(parent, R.layout.item_vod_double_text));
            case 31:
                return new VodDetailSimpleButtonHolder(inflate(parent, R.layout.item_vod_detail_button));
            // Unknown gridTypes, including VodBaseAdapter's default 0, fall back to this plain
            // holder.
            default:
                return new VodBaseHolder(inflate(parent, R.layout.item_vod_text));
        }
    }

    protected static View inflate(ViewGroup parent, int layout)
    {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public void bind(Kv item)
    {
        setText(R.id.txtTitle, item.getStr("title"));
        // updateInfo takes precedence over info; with neither, the text is cleared.
        setText(R.id.txtInfo, item.getStr("updateInfo") != null ? item.getStr("updateInfo") : item.getStr("info"));
        View image = itemView.findViewById(R.id.imgPoster);
        // When the item has no image, the poster view is left as it was.
        if(image instanceof SimpleDraweeView && item.getStr("image") != null)
        {
            ((SimpleDraweeView) image).setImageURI(Uri.parse(item.getStr("image")));
        }
    }

    protected void setText(int id, String text)
    {
        View view = itemView.findViewById(id);
        // instanceof is false for null, so ids missing from the layout are skipped. Null text is
        // written as "" so a reused view loses its old text.
        if(view instanceof TextView)
        {
            ((TextView) view).setText(text == null ? "" : text);
        }
    }

    /**
     * The card's button row (ids): shown or hidden; while shown, LEFT/UP and RIGHT/DOWN move the
     * chosen button, kept in the item's btnIndex and marked. Returns the chosen button.
     */
    protected int moveButtons(Kv item, boolean shown, int keyCode, int[] ids)
    {
        // A hidden row always starts from 0; a shown row continues from the stored index.
        int index = shown ? item.getToInt("btnIndex", 0) : 0;
        if(shown && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP))
        {
            // Clamped at the first button: index 0 with LEFT or UP stays 0.
            index = Math.max(0, index - 1);
        }
        else if(shown && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN))
        {
            // Clamped at the last button: with 5 ids, index 4 with RIGHT or DOWN stays 4. Any
            // other key leaves the index unchanged.
            index = Math.min(ids.length - 1, index + 1);
        }
        if(shown)
        {
            item.set("btnIndex", index);
        }
        else
        {
            // Clearing btnIndex on hide makes the next show start at the first button.
            item.remove("btnIndex");
        }
        // INVISIBLE rather than GONE keeps the row's space in the layout.
        itemView.findViewById(R.id.lloButtons).setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        for(int i = 0; i < ids.length; i++)
        {
            ((TextView) itemView.findViewById(ids[i])).setTextColor(itemView.getResources().getColor(i == index ? R.color.key_select : R.color.white));
        }
        // Returns the chosen button's index, which is 0 whenever the row is hidden.
        return index;
    }
}
