package com.garreza.peach.adapter;

import android.view.KeyEvent;
import android.view.View;

import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.rxjava.HistoryClickEvent;
import com.garreza.peach.rxjava.RxBus2;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * A history, favourite or follow card (gridType 15). While the item's isEdit is set its buttons show; the key
 * left in its onKey (taken once) moves between them (the choice is kept in the item) and DPAD_CENTER posts
 * HistoryClickEvent btnContinue / btnResetPlay / btnDetail / btnDelete with the item.
 */
public class VodHistoryHolder extends VodBaseHolder
{
    private static final String[] ACTIONS = {"btnContinue", "btnResetPlay", "btnDetail", "btnDelete"};
    private static final int[] IDS = {R.id.btnContinue, R.id.btnResetPlay, R.id.btnDetail, R.id.btnDelete};

    public VodHistoryHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void bind(Kv item)
    {
        super.bind(item);
        Kv detail = item.getAsKv("detail");
        List<Kv> episodes = detail == null ? null : detail.getAsKvList("playList");
        int current = item.getToInt("current", -1);
        String info = item.getStr("sourceTitle");
        if(episodes != null && current >= 0 && current < episodes.size())
        {
            info = StringUtils.defaultString(info) + " 看到" + episodes.get(current).getStr("title");
        }
        setText(R.id.txtInfo, info != null ? info.trim() : detail == null ? null : detail.getStr("updateInfo"));
        boolean edit = item.getBoolean("isEdit", false);
        int key = edit ? item.getToInt("onKey", 0) : 0;
        item.remove("onKey");
        int index = moveButtons(item, edit, key, IDS);
        if(edit && key == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            RxBus2.getInstance().post(new HistoryClickEvent(ACTIONS[index], item));
        }
    }
}
