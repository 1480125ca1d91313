/*
 * Looks a title up on Douban's search API and, when a subject is found, loads that subject through
 * DoubanDetailsPresenter and answers with its items. The search goes through
 * CommonUtils.fakeWeiXinRequest with the dbKey from MainDataPresenter's config, and pick chooses
 * the subject. A blank title and a search with no subject both answer with an empty list rather
 * than an error.
 */
package com.garreza.peach.presenter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds a title on douban and answers with that subject's sections (detail, 预告片/剧照,
 * recommendations, celebrities), as DoubanDetailsPresenter builds them; an empty list when douban
 * has no such title.
 */
public class DoubanSearchPresenter
{
    public static String SEARCH_URL = "https://frodo.douban.com/api/v2/search/movie?q=%s&start=%d&count=%d&apiKey=%s";

    public void search(Kv detail, final IAppCallback<List<Kv>> callback)
    {
        final String title = detail.getStr("title");
        if(title == null || title.trim().isEmpty())
        {
            callback.onSuccess(new ArrayList<Kv>());
            return;
        }
        String url;
        try
        {
            // Asks for the first 10 results (start 0, count 10) of the trimmed, UTF-8 URL-encoded
            // title.
            url = String.format(SEARCH_URL, URLEncoder.encode(title.trim(), "UTF-8"), 0, 10, MainDataPresenter.getInstance().getConfig().getStr("dbKey"));
        }
        catch(UnsupportedEncodingException e)
        {
            // Every Java platform supports UTF-8, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        CommonUtils.fakeWeiXinRequest(url, new IAppCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                // Matches against the trimmed title, the same text that was searched.
                JSONObject target = pick(result.getJSONArray("items"), title.trim());
                if(target == null)
                {
                    callback.onSuccess(new ArrayList<Kv>());
                    return;
                }
                // The subject's id and type are all that DoubanDetailsPresenter is given.
                final DoubanDetailsPresenter presenter = new DoubanDetailsPresenter(Kv.by("id", target.getString("id")).set("type", target.getString("type")));
                presenter.loadData(Kv.create(), new IPresenterCallback<Kv>()
                {
                    @Override
                    public void onSuccess(Kv data)
                    {
                        // Answers with the presenter's built items, not with the data passed to
                        // onSuccess.
                        callback.onSuccess(presenter.getItems());
                    }

                    @Override
                    public void onError(String message)
                    {
                        callback.onError(message);
                    }
                });
            }

            @Override
            public void onError(String message)
            {
                callback.onError(message);
            }
        });
    }

    /** The subject of the same title, else the first one found. */
    static JSONObject pick(JSONArray items, String title)
    {
        JSONObject first = null;
        // A null items array skips the loop and gives null, which search answers with an empty
        // list.
        for(int i = 0; items != null && i < items.size(); i++)
        {
            JSONObject target = items.getJSONObject(i).getJSONObject("target");
            // Exact, case-sensitive comparison; items without a target never match.
            if(target != null && title.equals(target.getString("title")))
            {
                return target;
            }
            // Keeps the first non-null target as the fallback. Searching Alien among Aliens, Alien
            // returns the second item; among Aliens, Alien 3 it returns Aliens.
            first = first == null ? target : first;
        }
        return first;
    }
}
