package com.garreza.peach.Process;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.utils.ToastUtil;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

/**
 * Runs the onClick action of an item of a TvRecyclerView.
 */
public class EventProcess
{
    protected final TvRecyclerView recyclerView;

    public EventProcess(TvRecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    /** Runs onClick; false when its action is not known here. */
    public boolean process(Kv onClick)
    {
        if(onClick == null)
        {
            return false;
        }
        switch(String.valueOf(onClick.getStr("action")))
        {
            case "toast":
                ToastUtil.showToast(onClick.getStr("data"));
                return true;
            default:
                return false;
        }
    }
}
