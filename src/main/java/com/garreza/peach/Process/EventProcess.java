package com.garreza.peach.Process;

import android.content.Context;
import android.content.Intent;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.utils.ToastUtil;
import com.owen.tvrecyclerview.widget.TvRecyclerView;


/**
 * Runs the onClick action of an item of a TvRecyclerView: "toast" shows data, "detail" opens the detail
 * screen with the onClick as its arguments, "view://update" the update screen and "view://<Screen>" that
 * screen of the app with the onClick's "extras" (objects as JSON text).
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
        String action = String.valueOf(onClick.getStr("action"));
        Kv extras = onClick.getAsKv("extras");
        if(action.equals("toast"))
        {
            ToastUtil.showToast(onClick.getStr("data"));
            return true;
        }
        else if(action.equals("detail"))
        {
            action = "view://VodDetailActivity";
            extras = Kv.by("arguments", onClick.toJson());
        }
        else if(action.equals("view://update"))
        {
            action = "view://UpdateActivity";
        }
        if(!action.startsWith("view://"))
        {
            return false;
        }
        Context context = recyclerView.getContext();
        Intent intent = new Intent().setClassName(context, "com.garreza.peach.view." + action.substring(7));
        for(String key : (extras == null ? Kv.create() : extras).keySet())
        {
            intent.putExtra(key, extras.getStr(key));
        }
        context.startActivity(intent);
        return true;
    }
}
