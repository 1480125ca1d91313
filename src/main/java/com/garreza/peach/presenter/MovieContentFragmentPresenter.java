/*
 * Loads a media type's tag list, then pages of subjects for a chosen tag, turning each subject
 * into a detail grid. loadClassify fills classifyList, and loadData resets the paging state before
 * calling loadMore. loadMore asks for the next page starting at the current gridList size, so
 * pages have to be requested one after another. Both requests go through get, which sends the
 * params as a string query map and hands the parsed JSON object to the callback.
 */
package com.garreza.peach.presenter;

import com.garreza.peach.MainApp;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.MediaGrid;
import com.tsy.sdk.myokhttp.response.GsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The category list of a media type (movie, tv): its classify list is douban's tag list for the type, the
 * content of a classify douban's subjects of that tag, PAGE_SIZE a page.
 */
public class MovieContentFragmentPresenter
{
    public static String TAGS_URL = "https://movie.douban.com/j/search_tags";
    public static String SUBJECTS_URL = "https://movie.douban.com/j/search_subjects";
    /**
     * Sent as page_limit, and also the size below which a returned page is taken as the last one.
     */
    public static final int PAGE_SIZE = 20;

    public List<String> classifyList = new ArrayList<>();
    public List<MediaGrid> gridList = new ArrayList<>();
    public boolean noMoreData;
    private final String mediaType;

    public MovieContentFragmentPresenter(String mediaType)
    {
        this.mediaType = mediaType;
    }

    public void loadClassify(final IPresenterCallback<List<String>> cb)
    {
        get(TAGS_URL, Kv.by("type", mediaType), new IPresenterCallback<Kv>()
        {
            @Override
            public void onSuccess(Kv data)
            {
                // Cleared first so a reload replaces the tags instead of appending to them. A
                // response without a "tags" list answers an empty list.
                classifyList.clear();
                if(data.get("tags") instanceof List)
                {
                    for(Object tag : (List<?>) data.get("tags"))
                    {
                        classifyList.add(String.valueOf(tag));
                    }
                }
                cb.onSuccess(classifyList);
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        });
    }

    public void loadData(String classify, IPresenterCallback cb)
    {
        // Emptying gridList here makes the following loadMore request page_start 0.
        gridList.clear();
        noMoreData = false;
        loadMore(classify, cb);
    }

    public void loadMore(String classify, final IPresenterCallback cb)
    {
        // page_start is the number of grids already held: after two full pages of 20, the next
        // request starts at 40.
        Kv params = Kv.by("type", mediaType).set("tag", classify).set("sort", "recommend").set("page_limit", PAGE_SIZE).set("page_start", gridList.size());
        get(SUBJECTS_URL, params, new IPresenterCallback<Kv>()
        {
            @Override
            public void onSuccess(Kv data)
            {
                List<Kv> subjects = data.getAsKvList("subjects");
                if(subjects == null)
                {
                    // A response without a subjects list is reported as an error, and gridList is
                    // left unchanged.
                    onError("没有数据");
                    return;
                }
                for(Kv subject : subjects)
                {
                    MediaGrid grid = new MediaGrid();
                    grid.setGridType("detail");
                    grid.setTitle(subject.getStr("title"));
                    grid.setMediaId(subject.getStr("id"));
                    grid.setImage(subject.getStr("cover"));
                    gridList.add(grid);
                }
                // A short page ends paging: 13 subjects sets noMoreData. A full page of exactly 20
                // leaves it false, so the next request may return zero subjects.
                noMoreData = subjects.size() < PAGE_SIZE;
                // The callback gets only the number of new items, under "count"; the grids
                // themselves are read from gridList.
                Map<String, Integer> result = new HashMap<>();
                result.put("count", subjects.size());
                cb.onSuccess(result);
            }

            @Override
            public void onError(String message)
            {
                cb.onError(message);
            }
        });
    }

    private static void get(String url, Kv params, final IPresenterCallback<Kv> cb)
    {
        Map<String, String> query = new HashMap<>();
        for(Map.Entry<String, Object> entry : params.entrySet())
        {
            // Each value is sent as its string form: PAGE_SIZE becomes "20", and a null tag
            // becomes "null".
            query.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        MainApp.getInstance().myOkHttp.get().url(url).params(query).enqueue(new GsonResponseHandler<Kv>()
        {
            @Override
            public void onSuccess(int statusCode, Kv response)
            {
                cb.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg)
            {
                cb.onError(errorMsg);
            }
        });
    }
}
