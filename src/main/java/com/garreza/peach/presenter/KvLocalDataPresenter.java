package com.garreza.peach.presenter;

import com.alibaba.fastjson.JSON;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.utils.SPUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Kv items saved as JSON under one SPUtils key (history, favorites, follows), newest
 * first, one item per title.
 */
public class KvLocalDataPresenter
{
    private final String key;
    private final List<Kv> list = new ArrayList<>();

    public KvLocalDataPresenter(String key)
    {
        this.key = key;
        String saved = SPUtils.getString(key);
        if(StringUtils.isNotEmpty(saved))
        {
            list.addAll(Kv.by("list", JSON.parseArray(saved)).getAsKvList("list"));
        }
    }

    private void save()
    {
        SPUtils.putString(key, JSON.toJSONString(list));
    }

    public Kv get(int index)
    {
        return list.get(index);
    }

    public int size()
    {
        return list.size();
    }

    public List<Kv> getList()
    {
        return list;
    }

    public void remove(int index)
    {
        list.remove(index);
        save();
    }

    public void clear(IAppCallback<String> callback)
    {
        list.clear();
        save();
        callback.onSuccess("ok");
    }

    /** Drops a state key (such as isEdit) from every item. */
    public void clearKey(String name)
    {
        for(Kv item : list)
        {
            item.remove(name);
        }
    }

    /** The item of that title, or null. */
    public Kv find(String title)
    {
        for(Kv item : list)
        {
            if(StringUtils.equals(item.getStr("title"), title))
            {
                return item;
            }
        }
        return null;
    }

    /** Puts item first, replacing the item of the same title. */
    public void addFavorite(Kv item)
    {
        for(int i = list.size() - 1; i >= 0; i--)
        {
            if(StringUtils.equals(list.get(i).getStr("title"), item.getStr("title")))
            {
                list.remove(i);
            }
        }
        list.add(0, item);
        save();
    }
}
