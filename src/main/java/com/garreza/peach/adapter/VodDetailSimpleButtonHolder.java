package com.garreza.peach.adapter;

import android.view.KeyEvent;
import android.view.View;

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
        int index = moveButtons(item, selected, keyCode, new int[] {R.id.btnPlay, R.id.btnDetail});
        if(selected && keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            RxBus2.getInstance().post(new CrossSearchClickEvent(ACTIONS[index], item));
        }
    }
}
