/*
 * Client for the DaiXiong JSON API, whose base address comes from the "daixiong" site config held
 * by MainDataPresenter. buildUrl, buildHeaders and buildSearchPayload form the requests.
 * getMovieDetail posts a movie id to the detail path and hands the reply's data object to the
 * callback as a Kv. The config is read again on every buildUrl call.
 */
package com.garreza.peach.parse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garreza.peach.MainApp;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.presenter.MainDataPresenter;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * DaiXiong's JSON API; its address is the "daixiong" site config's url.
 */
public class DaiXiong
{
    private static final DaiXiong instance = new DaiXiong();

    public static DaiXiong getInstance()
    {
        return instance;
    }

    public String buildUrl(String path)
    {
        Kv site = MainDataPresenter.getInstance().getHotSitesDataPresenter().getSiteConfig("daixiong");
        // Without the site config the base part is empty, and only the path is returned.
        return (site == null ? "" : site.getStr("url")) + path;
    }

    public Map<String, String> buildHeaders()
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("X-Client", MainApp.getAppChannel());
        return headers;
    }

    public String buildSearchPayload(String keyword, int page, int size)
    {
        // Builds the JSON body with keyword, pageIndex and pageSize keys; page and size go in as
        // numbers, not strings.
        return new JSONObject().fluentPut("keyword", keyword).fluentPut("pageIndex", page).fluentPut("pageSize", size).toJSONString();
    }

    /** Answers the reply's data (movieInfo, maybeLikes). */
    public void getMovieDetail(String vodId, final IAppCallback<Kv> callback)
    {
        MainApp.getInstance().myOkHttp.post().url(buildUrl("detail")).headers(buildHeaders())
                .jsonParams(new JSONObject().fluentPut("movieId", vodId).toJSONString()).enqueue(new RawResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, String content)
            {
                try
                {
                    JSONObject reply = JSON.parseObject(content);
                    // Success needs both code 0 and a data object; a code 0 reply without data
                    // falls to the error branch.
                    if(reply.getIntValue("code") == 0 && reply.getJSONObject("data") != null)
                    {
                        callback.onSuccess(Kv.fromJson(reply.getString("data")));
                        return;
                    }
                    // Passes the reply's msg on, or a fixed no-data message when msg is missing.
                    callback.onError(reply.getString("msg") == null ? "无可用数据" : reply.getString("msg"));
                }
                catch(Exception e)
                {
                    // Any exception while reading the reply, such as malformed JSON, is answered
                    // as a parse failure.
                    callback.onError("解析数据失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String error)
            {
                // Transport failures pass the handler's error text through unchanged.
                callback.onError(error);
            }
        });
    }
}
