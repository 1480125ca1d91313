package com.garreza.peach.adapter;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.rxjava.CrossSearchClickEvent;
import com.garreza.peach.rxjava.RxBus2;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * A search result card (gridType 31). While selected its play and detail buttons show; the keys
 * forwarded to it move between them (the choice is kept in the item) and DPAD_CENTER posts
 * CrossSearchClickEvent btnDoPlay / btnDetail with the item.
 */
public class VodDetailSimpleButtonHolder extends VodBaseHolder
{
    private static final String[] ACTIONS = {"btnDoPlay", "btnDetail"};

    public VodDetailSimpleButtonHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void bind(Kv item)
    {
        bind(item, false, 0);
    }

    public void bind(Kv item, boolean selected, int keyCode)
    {
        super.bind(item);
        List<String> actors = item.getAs("actors") instanceof List ? item.<List<String>>getAs("actors") : null;
        setText(R.id.txtActors, actors == null ? "" : "主演: " + StringUtils.join(actors, " "));
        int index = selected ? item.getToInt("btnIndex", 0) : 0;
        if(selected && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP))
        {
            index = 0;
        }
        else if(selected && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN))
        {
            index = 1;
        }
        item.set("btnIndex", index);
        itemView.findViewById(R.id.lloButtons).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        int[] ids = {R.id.btnPlay, R.id.btnDetail};
        for(int i = 0; i < ids.length; i++)
        {
            TextView button = itemView.findViewById(ids[i]);
            button.setTextColor(itemView.getResources().getColor(i == index ? R.color.key_select : R.color.white));
        }
        if(selected && keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            RxBus2.getInstance().post(new CrossSearchClickEvent(ACTIONS[index], item));
        }
    }
}
