package com.garreza.peach.spider;

import com.blankj.utilcode.util.ThreadUtils;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.presenter.HotSitesDataPresenter;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Fetches uri (its {key} parts filled from params) and hands the text to the scripts' search
 * function, which answers the common list shape; a failed fetch or a text it cannot read is a failed search.
 */
public class VideoAppSpider
{
    private final String scripts;
    private String uri;
    private final Kv params;

    public VideoAppSpider(String scripts, String uri, Kv params) throws Exception
    {
        this.scripts = scripts;
        this.params = params;
        this.uri = uri;
        for(Map.Entry<String, Object> e : params.entrySet())
        {
            this.uri = this.uri.replace("{" + e.getKey() + "}", URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
    }

    public void run(final IAppCallback<Kv> callback)
    {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Kv>()
        {
            @Override
            public Kv doInBackground() throws Throwable
            {
                return HotSitesDataPresenter.runScript(Kv.by("name", "spider").set("scripts", scripts), "search", HotSitesDataPresenter.fetch(uri), params);
            }

            @Override
            public void onSuccess(Kv result)
            {
                if(result.getAsKvList("list") == null || result.getAsKvList("list").isEmpty())
                {
                    callback.onError("无可用数据");
                }
                else
                {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(Throwable t)
            {
                callback.onError("搜索失败...");
            }
        });
    }
}
