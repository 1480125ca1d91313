/*
 * Pages through Douban's tag search for one filter key. load clears the kept list and loadMore
 * appends to it. Each reply's items are mapped into douban Kv items in dataList, and the callback
 * gets a map of this page's count and the running total. allLoaded becomes true once a page comes
 * back shorter than PAGE_SIZE.
 */
package com.garreza.peach.presenter;

import com.garreza.peach.MainApp;
import com.garreza.peach.entity.Kv;
import com.tsy.sdk.myokhttp.response.GsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Douban's tag search for a filter key (a form such as 电影): pages of PAGE_SIZE items, as douban items
 * (dataFormat "douban", id, type, title, image, rating) that open the detail screen.
 */
public class DoubanPresenter
{
    public static String TAG_SEARCH_URL = "https://movie.douban.com/j/new_search_subjects";
    public static final int PAGE_SIZE = 20;

    public List<Kv> dataList = new ArrayList<>();
    private final String filterKey;
    private boolean allLoaded;

    public DoubanPresenter(String filterKey)
    {
        this.filterKey = filterKey;
    }

    public void load(Map<String, String> params, IPresenterCallback cb)
    {
        request(params, true, cb);
    }

    public void loadMore(Map<String, String> params, IPresenterCallback<Map<String, Integer>> cb)
    {
        request(params, false, cb);
    }

    public boolean isAllLoaded()
    {
        return allLoaded;
    }

    private void request(Map<String, String> params, final boolean reset, final IPresenterCallback cb)
    {
        // douban's detail paths name the form: tv for series and shows, else movie
        String form = params.containsKey("vodType") ? params.get("vodType") : filterKey;
        // For example, a form containing 剧 or 综艺 gives tv, while 电影 gives movie; with neither
        // vodType nor a filter key the type is movie.
        final String type = form != null && (form.contains("剧") || form.contains("综艺")) ? "tv" : "movie";
        MainApp.getInstance().myOkHttp.get().url(TAG_SEARCH_URL).params(params).enqueue(new GsonResponseHandler<Kv>()
        {
            @Override
            public void onSuccess(int statusCode, Kv response)
            {
                List<Kv> list = response.getAsKvList("data");
                // A reply without a data list is reported like a transport failure, and the kept
                // list stays as it was.
                if(list == null)
                {
                    onFailure(statusCode, "没有数据");
                    return;
                }
                if(reset)
                {
                    // Cleared only once a usable reply arrives, so a failed reload keeps the old
                    // items.
                    dataList.clear();
                }
                for(Kv item : list)
                {
                    dataList.add(Kv.by("dataFormat", "douban").set("id", item.getStr("id")).set("type", type).set("title", item.getStr("title"))
                            .set("image", item.getStr("cover")).set("rating", item.getStr("rate")));
                }
                // A short page ends paging: 13 items (< 20) sets allLoaded. Exactly 20 keeps it
                // false, so one more request may come back with 0 items, which then sets it.
                allLoaded = list.size() < PAGE_SIZE;
                Map<String, Integer> result = new HashMap<>();
                result.put("count", list.size());
                // total counts every item kept after this page, e.g. 20, then 33 after a second
                // page of 13.
                result.put("total", dataList.size());
                cb.onSuccess(result);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg)
            {
                cb.onError(errorMsg);
            }
        });
    }
}
